/*
 * Turns a BackupFile into pretty-printed JSON text and reads such text back, throwing
 * BackupFormatException for any input that fails to parse or fails the checks in validate. decode
 * trims the text, strips a leading byte-order mark, caps its length and parses it, then runs
 * validate before returning. A caller of decode therefore only receives a file that passed every
 * check, while validate can also be run on its own.
 */
package ly.manzar.daftarsab.data

import java.time.LocalDate
import kotlinx.serialization.json.Json

/**
 * Versioned, pretty-printed JSON backup format.
 */
object BackupCodec {

    const val APP = "daftar-sab"
    const val VERSION = 1
    /**
     * The length is measured after trimming, so surrounding whitespace does not count toward the
     * cap.
     */
    private const val MAX_CHARS = 20_000_000 // sanity cap on import size

    /**
     * ignoreUnknownKeys lets files with extra fields still load, and explicitNulls = false leaves
     * null properties out when encoding.
     */
    private val json = Json { prettyPrint = true; encodeDefaults = true; ignoreUnknownKeys = true; explicitNulls = false }

    fun encode(file: BackupFile): String = json.encodeToString(BackupFile.serializer(), file)

    fun decode(raw: String): BackupFile {
        // Whitespace is trimmed first, then at most one leading BOM is removed.
        val text = raw.trim().removePrefix("\uFEFF") // tolerate BOM
        if (text.length > MAX_CHARS) throw BackupFormatException("الملف كبير جداً")
        val file = try {
            json.decodeFromString(BackupFile.serializer(), text)
        } catch (e: Exception) {
            throw BackupFormatException("هذا الملف ليس نسخة من دفتر الصب")
        }
        validate(file)
        return file
    }

    /** Checks the header, that ids are positive and unique, and that every record is well formed and linked to existing sites and workers. */
    fun validate(file: BackupFile) {
        // The header is checked before any record, so a foreign or other-version file fails early.
        if (file.app != APP) throw BackupFormatException("هذا الملف ليس نسخة من دفتر الصب")
        if (file.version != VERSION) throw BackupFormatException("هذه النسخة من الملف غير مدعومة")
        if (file.exportedAt.isBlank()) throw BackupFormatException("هذا الملف ليس نسخة من دفتر الصب")

        // Ids must be positive and distinct within each list, but the same id may appear in two
        // different lists.
        rejectDuplicates(file.sites.map { it.id }, "المواقع")
        rejectDuplicates(file.workers.map { it.id }, "العمال")
        rejectDuplicates(file.workerPayments.map { it.id }, "دفعات العمال")
        rejectDuplicates(file.expenses.map { it.id }, "المصاريف")
        rejectDuplicates(file.receipts.map { it.id }, "الدفعات")
        rejectDuplicates(file.materials.map { it.id }, "المواد")
        rejectDuplicates(file.suppliers.map { it.id }, "الموردين")
        rejectDuplicates(file.personalExpenses.map { it.id }, "المصاريف الشخصية")

        val siteIds = file.sites.map { it.id }.toSet()
        // A payment passes only when its workerId is in this map and its siteId equals that
        // worker's site. For example, worker 3 on site 1 accepts siteId 1 but rejects siteId 2.
        val workerSite = file.workers.associate { it.id to it.siteId }

        file.sites.forEach {
            // Only negative values are rejected, so zero area and zero price are accepted.
            if (it.name.isBlank() || it.areaM2 < 0 || it.pricePerMeter < 0)
                throw BackupFormatException("في النسخة موقع ببيانات غير صحيحة")
        }
        file.workers.forEach {
            if (it.name.isBlank() || it.siteId !in siteIds)
                throw BackupFormatException("في النسخة عامل غير مربوط بموقع")
        }
        file.workerPayments.forEach {
            if (it.amount <= 0 || !validDate(it.date) || workerSite[it.workerId] != it.siteId)
                throw BackupFormatException("في النسخة دفعة عامل غير صحيحة")
        }
        file.expenses.forEach {
            if (it.amount <= 0 || it.siteId !in siteIds || !validDate(it.date))
                throw BackupFormatException("في النسخة مصروف غير صحيح")
        }
        file.receipts.forEach {
            if (it.amount <= 0 || it.siteId !in siteIds || !validDate(it.date))
                throw BackupFormatException("في النسخة دفعة مستلمة غير صحيحة")
        }
        file.materials.forEach {
            // Price and quantity may be zero here, unlike the amounts above, which must be
            // strictly positive.
            if (it.siteId !in siteIds || it.supplierName.isBlank() || it.price < 0 || it.quantity < 0 || !validDate(it.date))
                throw BackupFormatException("في النسخة طلب مواد غير صحيح")
        }
        file.suppliers.forEach { if (it.name.isBlank()) throw BackupFormatException("في النسخة مورد بدون اسم") }
        file.personalExpenses.forEach {
            if (it.amount <= 0 || !validDate(it.date)) throw BackupFormatException("في النسخة مصروف شخصي غير صحيح")
        }
    }

    private fun rejectDuplicates(ids: List<Long>, label: String) {
        if (ids.any { it <= 0 }) throw BackupFormatException("في النسخة رقم غير صحيح ضمن $label")
        if (ids.size != ids.toSet().size) throw BackupFormatException("في النسخة تكرار ضمن $label")
    }

    /**
     * Only ISO yyyy-MM-dd text naming a real calendar day parses, and anything else marks the
     * record invalid.
     */
    private fun validDate(value: String): Boolean = runCatching { LocalDate.parse(value) }.isSuccess
}
