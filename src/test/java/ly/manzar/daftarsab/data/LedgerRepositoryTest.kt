/*
 * Tests the ledger repository against the app's own Room database under Robolectric. They cover
 * deleting a site or a worker, moving a worker to another site, and restoring a backup. Each test
 * writes data only through the repository's save methods. It then reads the whole database back by
 * exporting it to JSON and decoding that with BackupCodec. Snapshots are compared with exportedAt
 * blanked, because that field differs between two exports.
 */
package ly.manzar.daftarsab.data

import kotlinx.coroutines.runBlocking
import ly.manzar.daftarsab.DaftarApp
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.Who
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repository on DaftarApp's own Room database. */
@RunWith(RobolectricTestRunner::class)
class LedgerRepositoryTest {
    /**
     * This is a getter, so each use fetches the repository from the running application.
     */
    private val repo get() = (RuntimeEnvironment.getApplication() as DaftarApp).repository
    private val day = "2026-07-20"

    /**
     * Takes a snapshot of every table as decoded backup data, so a test can compare the whole
     * database in one value.
     */
    private fun tables() = runBlocking { BackupCodec.decode(repo.exportJson()) }

    /** A site with one record in each of its tables; returns its id and its worker's id. */
    private suspend fun LedgerRepository.siteWithRecords(name: String): Pair<Long, Long> {
        // A null id creates a new site. Its id is then looked up by name in an export, so site
        // names must differ within one test.
        saveSite(null, name, "", "", 10.0, "", 13.0, null)
        val site = BackupCodec.decode(exportJson()).sites.first { it.name == name }.id
        // A payment with a name but no worker id must leave a worker on the site, because the next
        // line's first() throws if there is none.
        savePayment(null, site, null, "عامل $name", day, 40.0, "")
        val worker = BackupCodec.decode(exportJson()).workers.first { it.siteId == site }.id
        // The second payment goes to that worker by id, so the site has two payments and both
        // belong to the one worker.
        savePayment(null, site, worker, null, day, 60.0, "")
        saveExpense(null, site, day, 5.0, "", Who.ME)
        saveReceipt(null, site, day, 100.0, "")
        saveMaterial(null, site, "مصنع", MaterialType.CEMENT, "", 1.0, "كيس", 9.0, day, MaterialCharge.ME, PayStatus.PAID)
        return site to worker
    }

    @Test
    fun deletingASiteOrAWorkerTakesOnlyTheirOwnRecords() = runBlocking {
        val (first, firstWorker) = repo.siteWithRecords("الأول")
        val (second, secondWorker) = repo.siteWithRecords("الثاني")
        repo.saveWorker(null, second, "بلا دفعات")
        repo.saveSupplier(null, "حداد", SupplierKind.BLACKSMITH, "", "")
        repo.savePersonal(null, day, 3.0, PersonalCategory.FOOD, "")

        repo.deleteSite(first)
        var left = tables()
        assertEquals(listOf(second), left.sites.map { it.id })
        listOf(left.workers.map { it.siteId }, left.workerPayments.map { it.siteId }, left.expenses.map { it.siteId },
            left.receipts.map { it.siteId }, left.materials.map { it.siteId }).forEach { assertEquals(setOf(second), it.toSet()) }
        // Suppliers and personal expenses have no site, so deleting a site must leave exactly one
        // of each.
        assertEquals(listOf(1, 1), listOf(left.suppliers.size, left.personalExpenses.size))
        assertEquals(false, left.workers.any { it.id == firstWorker })

        repo.deleteWorker(secondWorker)
        left = tables()
        assertEquals(listOf("بلا دفعات"), left.workers.map { it.name })
        // Both of the second site's payments belonged to secondWorker, so deleting him leaves no
        // payments at all, while his paymentless co-worker stays.
        assertEquals(0, left.workerPayments.size)
    }

    @Test
    fun aWorkerMovedToAnotherSiteTakesHisPaymentsAndTheBackupStillRestores() = runBlocking {
        val (first, worker) = repo.siteWithRecords("الأول")
        val (second, _) = repo.siteWithRecords("الثاني")
        // Saving an existing worker id with a different site id moves him, and his two payments
        // must follow.
        repo.saveWorker(worker, second, "عامل منقول")
        val moved = tables()
        assertEquals(listOf(second, second), moved.workerPayments.filter { it.workerId == worker }.map { it.siteId })
        assertEquals(false, moved.workerPayments.any { it.siteId == first })
        // Restoring the snapshot taken after the move must reproduce it exactly, so moved payments
        // pass restore's checks.
        repo.restore(moved)
        assertEquals(moved.copy(exportedAt = ""), tables().copy(exportedAt = ""))
    }

    @Test
    fun restoreReplacesEveryTableAndARejectedFileChangesNothing() = runBlocking {
        repo.siteWithRecords("القديم")
        repo.saveSupplier(null, "حداد", SupplierKind.BLACKSMITH, "", "")
        val backup = tables()
        repo.siteWithRecords("الجديد")
        repo.savePersonal(null, day, 3.0, PersonalCategory.FOOD, "")

        repo.restore(backup)
        assertEquals(backup.copy(exportedAt = ""), tables().copy(exportedAt = ""))

        // Every payment gets a negative amount, which restore must refuse as a whole.
        val broken = backup.copy(workerPayments = backup.workerPayments.map { it.copy(amount = -1.0) })
        // runBlocking is needed inside the lambda because assertThrows takes a plain,
        // non-suspending block.
        assertThrows(BackupFormatException::class.java) { runBlocking { repo.restore(broken) } }
        assertEquals(backup.copy(exportedAt = ""), tables().copy(exportedAt = ""))
    }
}
