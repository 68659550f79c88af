package ly.manzar.daftarsab.domain

/**
 * As built by calculate, every money field is rounded. materialsDirect counts in materialsTotal
 * only, never in reimbursable or myCosts.
 */
data class SettlementResult(
    val areaM2: Double,
    val pricePerMeter: Double,
    /** areaM² × price. */
    val revenue: Double,
    val workersTotal: Double,
    val expensesOnMe: Double,
    val expensesOnManzar: Double,
    val expensesTotal: Double,
    val materialsOnMe: Double,
    val materialsOnManzar: Double,
    val materialsDirect: Double,
    val materialsTotal: Double,
    val unpaidOnMe: Double,
    val unpaidOnManzar: Double,
    val received: Double,
    /** What Manzar reimburses: expensesOnManzar + materialsOnManzar. */
    val reimbursable: Double,
    /** ما على منزر = reimbursable + revenue − received. */
    val owedByManzar: Double,
    /** workersTotal + expensesOnMe + materialsOnMe — the user's own cash-out. */
    val myCosts: Double,
    /** owedByManzar − myCosts. Positive = user pockets the difference. */
    val netLeft: Double,
)
