package ly.manzar.daftarsab.domain

/** بند مصروف مكوّن من مبلغ وجهة دافع. */
data class ExpenseLine(val amount: Double, val who: Who)
