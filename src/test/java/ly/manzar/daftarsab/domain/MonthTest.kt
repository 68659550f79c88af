/*
 * Tests monthly personal-expense summaries, month arithmetic across years, Arabic month and date
 * formatting, and the round trip between ISO dates and UTC milliseconds.
 */
package ly.manzar.daftarsab.domain

import ly.manzar.daftarsab.domain.PersonalCategory.BILLS
import ly.manzar.daftarsab.domain.PersonalCategory.CAR
import ly.manzar.daftarsab.domain.PersonalCategory.FOOD
import ly.manzar.daftarsab.domain.PersonalCategory.GROCERIES
import org.junit.Assert.assertEquals
import org.junit.Test

class MonthTest {
    @Test
    fun summaryCountsOnlyTheMonthWithCategoriesInEnumOrder() {
        // Only dates equal to "2026-07" or starting with "2026-07-" count. The malformed
        // "2026-070-01" is left out even though it shares the prefix.
        val entries = listOf(
            PersonalLine("2026-07-31", 10.0, FOOD),
            PersonalLine("2026-07-01", 2.5, BILLS),
            PersonalLine("2026-07-02", 0.004, GROCERIES),
            PersonalLine("2026-07", 1.0, FOOD),
            PersonalLine("2026-06-30", 99.0, FOOD),
            PersonalLine("2026-070-01", 99.0, CAR),
            PersonalLine("2025-07-15", 99.0, CAR),
        )
        val summary = summarizePersonal(entries, "2026-07")
        // 10 + 2.5 + 0.004 + 1.0 = 13.504, which rounds to 13.5.
        assertEquals(13.5, summary.total, 0.0)
        // FOOD is 10 + 1 = 11. GROCERIES rounds to 0 and is dropped. The order follows the enum,
        // not the entry order.
        assertEquals(listOf(CategoryTotal(FOOD, 11.0), CategoryTotal(BILLS, 2.5)), summary.byCategory)
        // A month with no entries still gives a summary, with a zero total and no categories.
        assertEquals(MonthSummary("2026-08", 0.0, emptyList()), summarizePersonal(entries, "2026-08"))
    }

    @Test
    fun monthsShiftAcrossYearsAndDatesReadInArabic() {
        assertEquals(listOf("2025-12", "2027-01"), listOf(shiftMonth("2026-01", -1), shiftMonth("2026-12", 1)))
        assertEquals("يوليو 2026", formatArabicMonth("2026-07"))
        // A string that is not a date is returned unchanged.
        assertEquals(listOf("5 يناير 2026", "31 ديسمبر 2026", "غير تاريخ"), listOf("2026-01-05", "2026-12-31", "غير تاريخ").map(::formatArabicDate))
        assertEquals("2026-02-28", millisToIso(isoToUtcMillis("2026-02-28")))
    }
}
