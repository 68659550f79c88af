/*
 * Totals one month's personal expenses, rounded to cents, overall and per category, dropping
 * categories that round to zero.
 */
package ly.manzar.daftarsab.domain

fun summarizePersonal(entries: List<PersonalLine>, month: String): MonthSummary {
    // Month "M" keeps dates starting with "M-" or exactly "M".
    val scoped = entries.filter { it.date.startsWith("$month-") || it.date == month }
    val byCategory = PersonalCategory.entries.mapNotNull { cat ->
        val sum = roundMoney(scoped.filter { it.category == cat }.sumOf { it.amount })
        if (isZeroMoney(sum)) null else CategoryTotal(cat, sum)
    }
    val total = roundMoney(scoped.sumOf { it.amount })
    return MonthSummary(month, total, byCategory)
}
