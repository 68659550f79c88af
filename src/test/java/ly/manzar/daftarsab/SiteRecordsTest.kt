/*
 * Drives the expense, receipt and material-order screens of one seeded 100 m² site at 13 per
 * metre, a price of 1300. Each test adds records through the forms, checks that bad amounts are
 * refused, edits and deletes one, then compares the repository's settlement with sums worked out
 * by hand. Fields are addressed by position on screen, so a form that adds a field shifts the
 * later indices.
 */
package ly.manzar.daftarsab

import ly.manzar.daftarsab.data.materialTitle
import ly.manzar.daftarsab.domain.SupplierKind
import org.junit.Assert.assertEquals
import org.junit.Test

class SiteRecordsTest : AppFlow() {
    private fun openSite(button: String) {
        seed { saveSite(null, "فيلا الربيع", "", "", 100.0, "", 13.0, null) }
        tap("فيلا الربيع")
        tap(button)
    }

    private fun settlement() = snapshot().sites.single().settlement

    @Test
    fun expensesOnMeAndOnManzarMoveTheTotals() {
        openSite("المصاريف (0)")
        tap("مصروف جديد")
        type(0, "abc")
        tap("حفظ")
        waitFor("اكتب مبلغاً أكبر من صفر")
        type(0, "40")
        type(1, "غداء")
        save()
        tap("مصروف جديد")
        type(0, "60")
        type(1, "نقل")
        tap("على حساب منزر")
        save()
        // 40 on the user plus 60 charged to the other side.
        waitFor(money("100"), substring = true)
        assertEquals(1, count("عليّ", substring = true))
        assertEquals(1, count("على حساب سامر", substring = true))

        tap("غداء", substring = true)
        type(0, "45")
        save()
        tap("نقل", substring = true)
        delete()
        waitFor(money("45"), substring = true)
        val result = settlement()
        // After 40 became 45 and the 60 was deleted, only 45 on the user remains.
        assertEquals(listOf(45.0, 0.0, 45.0), listOf(result.expensesOnMe, result.expensesOnManzar, result.expensesTotal))
    }

    @Test
    fun receiptsMoveTheReceivedTotalAndTheBalance() {
        openSite("الدفعات المستلمة (0)")
        tap("دفعة من سراج")
        type(0, "-5")
        tap("حفظ")
        waitFor("اكتب مبلغاً أكبر من صفر")
        type(0, "500")
        save()
        tap("دفعة من سراج")
        type(0, "300")
        save()
        tap(money("300"), substring = true)
        type(0, "350")
        save()
        tap(money("500"), substring = true)
        delete()
        waitGone(money("500"), substring = true)
        // 300 became 350 and 500 was deleted, leaving 350 received; 1300 − 350 is the 950 owed.
        assertEquals(listOf(350.0, 950.0), settlement().let { listOf(it.received, it.owedByManzar) })
        back()
        waitFor(money("950"), substring = true)
    }

    @Test
    fun materialOrdersFollowTypeSupplierChargeAndStatus() {
        seed { saveSupplier(null, "مصنع النور", SupplierKind.PLANT, "", "") }
        openSite("طلب المواد (0)")
        tap("طلب جديد")
        tap("حفظ")
        waitFor("اكتب اسم المورد")
        tap("مصنع النور")
        assertField(0, "مصنع النور")
        assertField(2, "طن")
        tap("إسمنت")
        assertField(2, "كيس")
        type(1, "3")
        type(3, "1500")
        // The price field holds the order's total, so 1500 over 3 bags shows a unit price of 500.
        waitFor("سعر الوحدة: ${money("500")} دينار")
        tap("على حساب رامز (أستردها)")
        tap("مدفوع")
        save()

        tap("طلب جديد")
        type(0, "ورشة سالم")
        tap("أخرى")
        waitFor("اسم المادة")
        type(1, "خشب")
        // Picking other adds a material-name field at index 1, so quantity, unit and price move to
        // indices 2, 3 and 4.
        assertField(3, "قطعة")
        type(2, "10")
        type(4, "200")
        tap("رامز يدفع للمورد مباشرة")
        save()

        tap("طلب جديد")
        type(0, "مصنع النور")
        tap("خرسانة جاهزة")
        type(1, "2")
        type(3, "300")
        save()
        // 1500 + 200 + 300 across the three orders.
        waitFor(money("2,000"), substring = true)
        val orders = tables().materials
        assertEquals(listOf("إسمنت", "خشب", "خرسانة جاهزة"), orders.map(::materialTitle))
        assertEquals(listOf("كيس", "قطعة", "متر مكعب"), orders.map { it.unit })
        settlement().run {
            // 300 on the user from the concrete order, 1500 on the other side from the paid
            // cement, 200 direct from the wood, and the unpaid amounts 300 and 200.
            assertEquals(listOf(300.0, 1500.0, 200.0, 300.0, 200.0), listOf(materialsOnMe, materialsOnManzar, materialsDirect, unpaidOnMe, unpaidOnManzar))
            // The site's 1300 plus the 1500 of materials charged to the other side, with nothing
            // received yet.
            assertEquals(1300.0 + 1500.0, owedByManzar, 0.0)
        }

        tap("خشب", substring = true)
        tap("حديد") // an edited order keeps its unit when the type changes
        assertField(2, "قطعة")
        type(3, "250")
        save()
        tap("خرسانة جاهزة", substring = true)
        delete()
        // The wood order's price rose to 250 and the 300 concrete order went: 1500 + 250.
        waitFor(money("1,750"), substring = true)
        assertEquals(listOf(250.0, 1500.0), tables().materials.map { it.price }.sorted())
    }
}
