package ly.manzar.daftarsab.data

import kotlinx.serialization.Serializable

/**
 * Top-level container of a backup file: the app name, a schema version, the
 * export time, and lists of records.
 */
@Serializable
data class BackupFile(
    val app: String,
    val version: Int,
    val exportedAt: String,
    val sites: List<Site> = emptyList(),
    val workers: List<Worker> = emptyList(),
    val workerPayments: List<WorkerPayment> = emptyList(),
    val expenses: List<Expense> = emptyList(),
    val receipts: List<Receipt> = emptyList(),
    val materials: List<MaterialOrder> = emptyList(),
    val suppliers: List<Supplier> = emptyList(),
    val personalExpenses: List<PersonalExpense> = emptyList(),
)
