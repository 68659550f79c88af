/*
 * Tests the workers screen of a seeded 50 m² site. Workers are added, renamed and deleted, and a
 * payment finds its worker by a typed new name, by picking from the list, by the same name typed
 * with spaces, or from the worker's own card.
 */
package ly.manzar.daftarsab

import kotlinx.coroutines.flow.first
import ly.manzar.daftarsab.domain.todayIso
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkersTest : AppFlow() {
    private fun openWorkers(workers: Int) {
        tap("برج النخيل")
        tap("العمال ($workers)")
    }

    private fun seedSite(): Long = seed {
        saveSite(null, "برج النخيل", "", "", 50.0, "", 13.0, null)
        snapshot.first().sites.single().site.id
    }

    @Test
    fun addRenameAndDeleteAWorkerWithItsPayments() {
        val id = seedSite()
        seed { savePayment(null, id, null, "سالم", todayIso(), 70.0, "") }
        openWorkers(1)
        tap("عامل جديد")
        tap("حفظ")
        waitFor("اكتب اسم العامل")
        type(0, "خالد")
        save()
        tap("تعديل الاسم", index = 0) // sorted by name: خالد, سالم
        type(0, "خليل")
        save()
        waitFor("خليل")
        tap("تعديل الاسم", index = 1)
        // Deleting this worker also removes its seeded payment of 70, as the empty payments table
        // below shows.
        delete()
        waitGone("سالم")
        val left = tables()
        assertEquals(listOf("خليل"), left.workers.map { it.name })
        assertEquals(0, left.workerPayments.size)
    }

    @Test
    fun paymentsForNewExistingAndFixedWorkersMoveTheTotals() {
        seedSite()
        openWorkers(0)
        tap("دفعة جديدة")
        type(0, "علي")
        type(1, "0")
        tap("حفظ")
        waitFor("اكتب مبلغاً أكبر من صفر")
        type(1, "100")
        save()
        tap("دفعة جديدة")
        tap("علي") // picked from the existing workers
        type(1, "50")
        save()
        tap("دفعة جديدة")
        // Spaces around the name still match the existing worker, as the single worker row
        // asserted below confirms.
        type(0, " علي ")
        type(1, "25")
        save()
        tap("دفعة لهذا العامل")
        waitFor("العامل: علي")
        type(0, "10")
        save()
        // 100 + 50 + 25 + 10.
        waitFor(money("185"), substring = true)
        assertEquals(1, tables().workers.size)

        tap(money("100"), substring = true)
        type(0, "120")
        save()
        tap(money("10"), substring = true)
        delete()
        // 185 with 100 raised to 120 and the 10 deleted: 185 + 20 − 10 = 195.
        waitFor(money("195"), substring = true)
        assertEquals(2, count(money("195"), substring = true)) // the worker's card and the site's total
        assertEquals(195.0, snapshot().sites.single().settlement.workersTotal, 0.0)
    }
}
