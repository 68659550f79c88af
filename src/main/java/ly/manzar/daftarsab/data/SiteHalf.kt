package ly.manzar.daftarsab.data

/**
 * Row lists for each site table, kept together.
 */
internal data class SiteHalf(
    val sites: List<Site>,
    val workers: List<Worker>,
    val payments: List<WorkerPayment>,
    val expenses: List<Expense>,
    val receipts: List<Receipt>
)
