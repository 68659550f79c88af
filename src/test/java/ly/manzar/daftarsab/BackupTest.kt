/*
 * Checks the backup feature end to end through the UI. Sharing writes every table to a JSON file
 * handed to the system share sheet, and restoring from a picked file replaces the ledger only
 * after a valid file is confirmed. Picking is simulated by answering the ACTION_OPEN_DOCUMENT
 * request with a Uri to a file in the activity's cache. Results are compared against tables(), the
 * repository's own export decoded back, with exportedAt blanked because each export stamps its own
 * time.
 */
package ly.manzar.daftarsab

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import ly.manzar.daftarsab.data.BackupCodec
import ly.manzar.daftarsab.data.BackupFile
import ly.manzar.daftarsab.data.Receipt
import ly.manzar.daftarsab.data.Site
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.todayIso
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackupTest : AppFlow() {
    @Test
    fun shareSendsEveryTableAsJsonThroughTheShareSheet() {
        seedExampleSite()
        seed {
            saveSupplier(null, "الحداد", SupplierKind.BLACKSMITH, "", "")
            savePersonal(null, todayIso(), 12.0, PersonalCategory.FOOD, "")
        }
        tap("نسخة احتياطية")
        tap("مشاركة نسخة")
        val chooser = startedActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent travels inside the chooser as EXTRA_INTENT, and the file Uri inside
        // that as EXTRA_STREAM.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://ly.manzar.daftarsab.fileprovider", "${uri.scheme}://${uri.authority}")
        // The Uri's last segment names the file the export wrote under the cache's backups folder,
        // so the test reads it straight from disk.
        val file = BackupCodec.decode(File(compose.activity.cacheDir, "backups/${uri.lastPathSegment}").readText())
        // Counts follow the order in counts(): two expenses and two material orders come from
        // seedExampleSite, one supplier and one personal expense from the seed above, and the rest
        // are one each.
        assertEquals(listOf(1, 1, 1, 2, 1, 2, 1, 1), counts(file))
        assertEquals(tables().copy(exportedAt = ""), file.copy(exportedAt = ""))
    }

    @Test
    fun restoreReplacesTheLedgerWithThePickedFile() {
        val old = seedExampleSite("الموقع القديم")
        // Exported while the old site still exists, so the backup holds it and not the site added
        // next.
        val backup = file(seed { exportJson() })
        seed {
            deleteSite(old)
            saveSite(null, "الموقع الحالي", "", "", 10.0, "", 13.0, null)
        }
        tap("نسخة احتياطية")
        pick(backup)
        waitFor("دفعات العمال: 1")
        assertEquals(listOf("المواقع: 1", "المصاريف: 2", "طلبات المواد: 2").map(::count), listOf(1, 1, 1))
        tap("استرجاع النسخة")
        waitFor("تم استرجاع النسخة")
        waitFor("الموقع القديم")
        assertEquals(listOf(1, 0), listOf("دفتر الصب", "الموقع الحالي").map(::count))
        // Suppliers and personal expenses drop to 0 because the backup had none, so restore
        // replaces rather than merges.
        assertEquals(listOf(1, 1, 1, 2, 1, 2, 0, 0), counts(tables()))
        waitGone("تم استرجاع النسخة") // the message clears after a few seconds
    }

    @Test
    fun aFileThatIsNotABackupOrBreaksItsRulesLeavesTheLedgerUntouched() {
        seedExampleSite()
        val before = tables().copy(exportedAt = "")
        tap("نسخة احتياطية")
        pick(file("not a backup"))
        waitFor("هذا الملف ليس نسخة من دفتر الصب")
        // A well-formed file that still fails validation, because its one receipt has an amount of
        // 0.
        val unpaid = BackupFile(
            BackupCodec.APP, BackupCodec.VERSION, "2026-01-01T00:00:00Z",
            sites = listOf(Site(1, "موقع")),
            receipts = listOf(Receipt(1, 1, "2026-01-01", 0.0)),
        )
        pick(file(BackupCodec.encode(unpaid)))
        waitFor("في النسخة دفعة مستلمة غير صحيحة")
        // Neither rejected file reaches the confirmation page, so no restore button appears.
        assertEquals(0, count("استرجاع النسخة"))
        assertEquals(before, tables().copy(exportedAt = ""))
    }

    private fun counts(file: BackupFile) = with(file) {
        listOf(sites, workers, workerPayments, expenses, receipts, materials, suppliers, personalExpenses).map { it.size }
    }

    private fun file(text: String) = File.createTempFile("backup", ".json", compose.activity.cacheDir).apply { writeText(text) }

    /** Answers the document picker as the system would, with the chosen file. */
    private fun pick(file: File) {
        tap("استرجاع من ملف")
        val shadow = shadowOf(compose.activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // The result is delivered on the UI thread, as the activity would receive it back from the
        // picker.
        compose.runOnUiThread { shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }
}
