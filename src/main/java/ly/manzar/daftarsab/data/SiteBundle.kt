package ly.manzar.daftarsab.data

import ly.manzar.daftarsab.domain.SettlementResult

/**
 * All the rows belonging to one site, together with its computed [settlement].
 */
data class SiteBundle(
    val site: Site,
    val workers: List<WorkerBundle>,
    val expenses: List<Expense>,
    val receipts: List<Receipt>,
    val materials: List<MaterialOrder>,
    val settlement: SettlementResult
)
