package ly.manzar.daftarsab.data

/**
 * Row lists for each table, private so only this file can use them.
 */
private data class SiteHalf(
    val sites: List<Site>,
    val workers: List<Worker>,
    val payments: List<WorkerPayment>,
    val expenses: List<Expense>,
    val receipts: List<Receipt>
)
