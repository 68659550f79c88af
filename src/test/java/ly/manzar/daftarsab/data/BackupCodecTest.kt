/*
 * Unit tests of BackupCodec that run without the app: an encode and decode round trip, and the
 * Arabic message BackupFormatException carries for each kind of rejected file. The valid fixture
 * fills every table with linked records. Each failing case copies it with a single change, so that
 * change alone is what validate rejects.
 */
package ly.manzar.daftarsab.data

import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.Who
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class BackupCodecTest {
    private val day = "2026-07-20"
    /**
     * Two sites, so the receipt can point at site 2 and still be valid.
     */
    private val valid = BackupFile(
        BackupCodec.APP, BackupCodec.VERSION, "2026-07-20T10:00:00Z",
        sites = listOf(Site(1, "فيلا", areaM2 = 100.0), Site(2, "برج")),
        workers = listOf(Worker(1, 1, "علي")),
        workerPayments = listOf(WorkerPayment(1, 1, 1, day, 50.0)),
        expenses = listOf(Expense(1, 1, day, 10.0, who = Who.MANZAR)),
        receipts = listOf(Receipt(1, 2, day, 300.0)),
        materials = listOf(MaterialOrder(1, 1, "مصنع", MaterialType.OTHER, "خشب", 2.0, "قطعة", 30.0, day, MaterialCharge.DIRECT, PayStatus.UNPAID)),
        suppliers = listOf(Supplier(1, "حداد", SupplierKind.BLACKSMITH)),
        personalExpenses = listOf(PersonalExpense(1, day, 5.0, PersonalCategory.BILLS)),
    )

    /**
     * Returns the message validate throws with; assertThrows fails the test if validate accepts
     * the file.
     */
    private fun rejection(file: BackupFile) = assertThrows(BackupFormatException::class.java) { BackupCodec.validate(file) }.message

    @Test
    fun decodeReadsBackWhatEncodeWroteWithEnumsByTheirStoredNames() {
        val json = BackupCodec.encode(valid)
        assertEquals(valid, BackupCodec.decode(json))
        // Enums are written under their @SerialName values, not the Kotlin constant names.
        listOf("\"who\": \"samer\"", "\"charge\": \"direct\"", "\"type\": \"other\"", "\"category\": \"bills\"")
            .forEach { assertTrue(it, json.contains(it)) }
        // A leading byte order mark and an unknown key are both tolerated on decode.
        assertEquals(valid, BackupCodec.decode("\uFEFF" + json.replaceFirst("{", "{\"extra\": 1,")))
    }

    @Test
    fun rejectsWhatIsNotABackupOfThisAppAndVersion() {
        val notOurs = "هذا الملف ليس نسخة من دفتر الصب"
        // Text that is not JSON, JSON of the wrong shape and an object missing the other fields
        // all get the same message.
        listOf("not json", "{}", "[]", "{\"app\": \"daftar-sab\"}").forEach {
            assertEquals(it, notOurs, assertThrows(BackupFormatException::class.java) { BackupCodec.decode(it) }.message)
        }
        assertEquals(notOurs, rejection(valid.copy(app = "other")))
        // A blank exportedAt counts as not being a backup at all.
        assertEquals(notOurs, rejection(valid.copy(exportedAt = " ")))
        // Version 2 gets its own message, separate from the not-ours one.
        assertEquals("هذه النسخة من الملف غير مدعومة", rejection(valid.copy(version = 2)))
    }

    @Test
    fun rejectsBadIdsAndRecordsThatBreakTheRules() {
        // Cases cover a duplicate id, an id of 0, blank names, negative numbers, a worker on a
        // missing site, worker payments with mismatched links or a zero amount, an impossible
        // calendar day, a receipt on a missing site and a date written day first.
        mapOf(
            valid.copy(sites = valid.sites + Site(1, "مكرر")) to "في النسخة تكرار ضمن المواقع",
            valid.copy(suppliers = listOf(Supplier(0, "حداد", SupplierKind.IRON))) to "في النسخة رقم غير صحيح ضمن الموردين",
            valid.copy(sites = listOf(Site(1, " "), Site(2, "برج"))) to "في النسخة موقع ببيانات غير صحيحة",
            valid.copy(sites = listOf(Site(1, "فيلا", pricePerMeter = -1.0), Site(2, "برج"))) to "في النسخة موقع ببيانات غير صحيحة",
            valid.copy(workers = listOf(Worker(1, 9, "علي"))) to "في النسخة عامل غير مربوط بموقع",
            valid.copy(workerPayments = listOf(WorkerPayment(1, 1, 2, day, 50.0))) to "في النسخة دفعة عامل غير صحيحة",
            valid.copy(workerPayments = listOf(WorkerPayment(1, 1, 1, day, 0.0))) to "في النسخة دفعة عامل غير صحيحة",
            valid.copy(expenses = listOf(Expense(1, 1, "2026-02-30", 10.0, who = Who.ME))) to "في النسخة مصروف غير صحيح",
            valid.copy(receipts = listOf(Receipt(1, 3, day, 300.0))) to "في النسخة دفعة مستلمة غير صحيحة",
            valid.copy(materials = listOf(valid.materials[0].copy(supplierName = ""))) to "في النسخة طلب مواد غير صحيح",
            valid.copy(materials = listOf(valid.materials[0].copy(quantity = -1.0))) to "في النسخة طلب مواد غير صحيح",
            valid.copy(suppliers = listOf(Supplier(1, "", SupplierKind.IRON))) to "في النسخة مورد بدون اسم",
            valid.copy(personalExpenses = listOf(PersonalExpense(1, "20/07/2026", 5.0, PersonalCategory.CAR))) to "في النسخة مصروف شخصي غير صحيح",
        ).forEach { (file, message) -> assertEquals(message, rejection(file)) }
    }
}
