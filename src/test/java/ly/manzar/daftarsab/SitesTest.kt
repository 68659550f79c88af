/*
 * Covers the site form, the site list on home, the site hub and its account summary. Input that
 * fails validateSite saves nothing, while a saved site shows its area and its price of area times
 * metre price. Editing keeps createdAt, and deleting a site takes its workers, payments, expenses,
 * receipts and orders with it but leaves suppliers and personal expenses alone.
 */
package ly.manzar.daftarsab

import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SitesTest : AppFlow() {
    @Test
    fun newSiteSavesAndShowsOnHomeButBadInputSavesNothing() {
        tap("موقع جديد")
        assertField(4, "13") // the default price per metre
        tap("حفظ")
        waitFor("اكتب اسم الموقع")
        type(0, "فيلا الحي")
        // A word instead of digits fails the area check.
        type(3, "مئة")
        tap("حفظ")
        waitFor("اكتب المساحة بشكل صحيح")
        type(3, "120")
        type(4, "-2")
        tap("حفظ")
        waitFor("اكتب سعر المتر بشكل صحيح")
        assertTrue(snapshot().sites.isEmpty())

        type(4, "13")
        type(2, "0912345678")
        save()
        waitFor("120 م²", substring = true)
        // 120 × 13 = 1,560, found twice on home.
        assertEquals(2, count(money("1,560"), substring = true))
        val site = snapshot().sites.single().site
        assertEquals(120.0, site.areaM2, 0.0)
        assertEquals(13.0, site.pricePerMeter, 0.0)
    }

    @Test
    fun editKeepsCreationTimeAndDeleteRemovesTheSiteWithItsRecords() {
        seedExampleSite()
        seed {
            saveSupplier(null, "الحداد", SupplierKind.BLACKSMITH, "", "")
            savePersonal(null, ly.manzar.daftarsab.domain.todayIso(), 30.0, PersonalCategory.FOOD, "")
        }
        val createdAt = snapshot().sites.single().site.createdAt
        tap("فيلا الواحة")
        tap("تعديل بيانات الموقع")
        type(0, "فيلا الواحة الجديدة")
        save()
        waitFor("فيلا الواحة الجديدة")
        assertEquals(createdAt, snapshot().sites.single().site.createdAt)

        tap("تعديل بيانات الموقع")
        delete()
        waitFor("لا توجد مواقع بعد", substring = true)
        val left = tables()
        assertEquals(listOf(0, 0, 0, 0, 0, 0), listOf(left.sites, left.workers, left.workerPayments, left.expenses, left.receipts, left.materials).map { it.size })
        assertEquals(1, left.suppliers.size)
        assertEquals(1, left.personalExpenses.size)
    }

    @Test
    fun hubShowsBalanceAndCountsAndEveryCallButtonDials() {
        seedExampleSite()
        waitFor("فيلا الواحة")
        tap("اتصال")
        // The seeded phone 091-234 5678 reaches the dialer with its dash and space removed.
        assertDialed("0912345678")
        tap("فيلا الواحة")
        waitFor("رصيد هذا الموقع")
        waitFor(money("550"), substring = true)
        listOf("العمال (1)", "المصاريف (2)", "الدفعات المستلمة (1)", "طلب المواد (2)").forEach { assertEquals(it, 1, count(it)) }
        tap("اتصال بالمهندس")
        assertDialed("0912345678")
        tap("تفاصيل الحساب")
        tap("اتصال بالمهندس")
        assertDialed("0912345678")
    }

    @Test
    fun summaryShowsWhatCalculateComputes() {
        seedExampleSite()
        tap("فيلا الواحة")
        tap("تفاصيل الحساب")
        waitFor("ملخص الحساب")
        assertEquals(1, count("ما على منزر"))
        assertEquals(1, count("ما يبقى لك بعد مصروفك"))
        // From seedExampleSite: 1,300 is 100 × 13, then 550 owed, 150 net, 300 for the worker, 70
        // from the expenses 20 + 50, 280 from the orders 80 + 200, and 1,000 received.
        listOf("1,300", "550", "150", "300", "70", "280", "1,000").forEach {
            assertTrue(it, count(money(it), substring = true) > 0)
        }
    }
}
