/*
 * One personal expense: a date string, an amount and its category.
 */
package ly.manzar.daftarsab.domain

data class PersonalLine(val date: String, val amount: Double, val category: PersonalCategory)
