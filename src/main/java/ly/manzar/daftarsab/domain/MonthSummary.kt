/*
 * Pairs a month key with its overall total and per-category totals.
 */
package ly.manzar.daftarsab.domain

data class MonthSummary(val month: String, val total: Double, val byCategory: List<CategoryTotal>)
