/*
 * Exercises the two screens whose records belong to no site. Suppliers are added, renamed, deleted
 * and dialled, and the number reaching the dialer has its spaces and dashes stripped. Personal
 * expenses are grouped by month, with each month's category totals shown beside its entries.
 */
package ly.manzar.daftarsab

import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.currentMonth
import ly.manzar.daftarsab.domain.shiftMonth
import org.junit.Assert.assertEquals
import org.junit.Test

/** Suppliers and personal expenses: the records that belong to no site. */
class DirectoryTest : AppFlow() {
    @Test
    fun suppliersAddEditDeleteAndCall() {
        tap("الموردين")
        tap("مورد جديد")
        tap("حفظ")
        waitFor("اكتب اسم المورد")
        type(0, "أحمد الحداد")
        type(1, "092-111 2233")
        save()
        tap("مورد جديد")
        type(0, "ورشة النجار")
        // Choosing the other kind adds a description field at index 1, which is where the kind
        // text is typed.
        tap("أخرى")
        waitFor("وصف النوع")
        type(1, "نجار")
        save()
        waitFor("نجار")
        // Only the first supplier has the blacksmith kind, so its label shows once.
        assertEquals(1, count("حداد"))
        tap("اتصال")
        assertDialed("0921112233")

        tap("ورشة النجار", substring = true)
        type(0, "ورشة الخشب")
        save()
        tap("أحمد الحداد", substring = true)
        delete()
        waitGone("أحمد الحداد", substring = true)
        val left = tables().suppliers.single()
        assertEquals(listOf("ورشة الخشب", "نجار"), listOf(left.name, left.kindNote))
        assertEquals(SupplierKind.OTHER, left.kind)
    }

    @Test
    fun personalExpensesShowByMonthWithTheirCategoryTotals() {
        // Seeded into last month, so it stays off the current month's page until the test moves
        // back one month.
        seed { savePersonal(null, shiftMonth(currentMonth(), -1) + "-15", 99.0, PersonalCategory.CAR, "زيت") }
        tap("مصاريفي")
        tap("مصروف شخصي")
        tap("حفظ")
        waitFor("اكتب مبلغاً أكبر من صفر")
        type(0, "30")
        type(1, "خضار")
        save()
        tap("مصروف شخصي")
        type(0, "20")
        tap("فواتير")
        save()
        // 30 + 20: the first entry keeps the default category, the second takes bills.
        waitFor(money("50"), substring = true)
        // each category once on its card and once among the month's totals
        assertEquals(listOf(2, 2, 0), listOf("بقالة", "فواتير", "صيانة السيارة").map(::count))
        assertEquals(0, count("زيت"))

        tap("الشهر السابق")
        waitFor("زيت")
        assertEquals(listOf(0, 2), listOf("خضار", "صيانة السيارة").map(::count))
        tap("الشهر التالي")
        tap("خضار", substring = true)
        type(0, "35")
        save()
        // The bills entry was saved with no note, so its card shows the placeholder text.
        tap("بدون ملاحظة", substring = true)
        delete()
        // Only the edited 35 is left, and with the sole bills entry gone its category leaves the
        // totals too.
        waitFor(money("35"), substring = true)
        assertEquals(0, count("فواتير"))
    }
}
