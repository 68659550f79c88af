/*
 * Keeps a Room-backed construction ledger and serves it as one live snapshot flow plus a suspend
 * save and delete method for each table. Save methods trim and length-cap text, pass id 0 for a
 * new row, and insert when existingId is null or update otherwise. Changes that touch several
 * tables run inside withTransaction, so they commit or roll back together. Backup export reads
 * every table in one transaction into a BackupFile for BackupCodec, and restore validates a file
 * before wiping and refilling every table.
 */
package ly.manzar.daftarsab.data

import androidx.room.withTransaction
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.Who

/**
 * Reads and writes every ledger table: sites, workers, payments, expenses, receipts,
 * materials, suppliers and personal expenses, plus JSON backup and restore.
 */
class LedgerRepository(private val db: AppDatabase) {

    /** Emits a fresh snapshot whenever any of the ledger tables changes. */
    val snapshot: Flow<LedgerSnapshot> = combine(
        combine(
            db.sites().observe(), db.workers().observe(), db.payments().observe(),
            db.expenses().observe(), db.receipts().observe(),
        ) { sites, workers, payments, expenses, receipts ->
            SiteHalf(sites, workers, payments, expenses, receipts)
        },
        combine(
            db.materials().observe(), db.suppliers().observe(), db.personal().observe(),
        ) { materials, suppliers, personal ->
            DirectoryHalf(materials, suppliers, personal)
        },
    ) { site, directory ->
        assemble(
            site.sites, site.workers, site.payments,
            site.expenses, site.receipts,
            directory.materials, directory.suppliers,
            directory.personal,
        )
    }

    /**
     * A null createdAt stamps the current epoch milliseconds, so an edit keeps its original
     * creation time only if the caller passes it back.
     */
    suspend fun saveSite(
        existingId: Long?,
        name: String,
        engineerName: String,
        engineerPhone: String,
        areaM2: Double,
        shapeNotes: String,
        pricePerMeter: Double,
        createdAt: Long?,
    ) {
        // Each text field is trimmed, then cut to a fixed length: "  Tower A  " becomes "Tower A",
        // and a 150-character name keeps its first 120 characters.
        val toSave = Site(
            existingId ?: 0,
            name.trim().take(120),
            engineerName.trim().take(120),
            engineerPhone.trim().take(40),
            areaM2,
            shapeNotes.trim().take(500),
            pricePerMeter,
            createdAt ?: System.currentTimeMillis(),
        )
        if (existingId == null) db.sites().insert(toSave) else db.sites().update(toSave)
    }

    suspend fun deleteSite(id: Long) {
        // Payments go before workers, and every site-scoped table goes before the site itself, in
        // one transaction. Either all rows of the site go or none do. Suppliers and personal
        // expenses are not tied to a site and stay.
        db.withTransaction {
            db.payments().deleteBySite(id)
            db.workers().deleteBySite(id)
            db.expenses().deleteBySite(id)
            db.receipts().deleteBySite(id)
            db.materials().deleteBySite(id)
            db.sites().deleteById(id)
        }
    }

    // --- Workers ---

    suspend fun saveWorker(existingId: Long?, siteId: Long, name: String) {
        // Editing a worker with a new siteId moves his existing payments with him, in one
        // transaction, so they stay under the worker's site.
        val toSave = Worker(id = existingId ?: 0, siteId = siteId, name = name.trim().take(120))
        // A new worker needs no transaction, but an edit pairs the row update with moving his
        // payments so the two cannot diverge.
        if (existingId == null) db.workers().insert(toSave) else db.withTransaction {
            db.workers().update(toSave)
            db.payments().moveWorker(existingId, siteId)
        }
    }

    suspend fun deleteWorker(id: Long) {
        // The worker's payments are removed with him, so no payment is left pointing at a missing
        // worker.
        db.withTransaction {
            db.payments().deleteByWorker(id)
            db.workers().deleteById(id)
        }
    }

    // --- Worker payments ---

    /** Creates the worker first when no existing worker is given, all in one transaction. */
    suspend fun savePayment(
        existingId: Long?,
        siteId: Long,
        workerId: Long?,
        newWorkerName: String?,
        date: String,
        amount: Double,
        note: String,
    ) {
        db.withTransaction {
            // When workerId is null, a worker named from newWorkerName is inserted and the id
            // returned by insert is used. For example, "  Sam " saves as "Sam" and its new id goes
            // on the payment. A null name becomes an empty one, and a failed payment write also
            // undoes that new worker.
            val paymentWorkerId = workerId
                ?: db.workers().insert(Worker(siteId = siteId, name = (newWorkerName ?: "").trim().take(120)))
            // The payment stores siteId next to the worker id, and siteId is taken from the caller
            // rather than from the worker row.
            val toSave = WorkerPayment(
                existingId ?: 0,
                paymentWorkerId,
                siteId,
                date,
                amount,
                note.trim().take(500),
            )
            if (existingId == null) db.payments().insert(toSave) else db.payments().update(toSave)
        }
    }

    suspend fun deletePayment(id: Long) {
        // A single-row delete touches one table, so no transaction is opened.
        db.payments().deleteById(id)
    }

    // --- Site expenses and receipts ---

    suspend fun saveExpense(existingId: Long?, siteId: Long, date: String, amount: Double, note: String, who: Who) {
        val toSave = Expense(
            existingId ?: 0, siteId, date, amount,
            note.trim().take(500), who,
        )
        if (existingId == null) db.expenses().insert(toSave) else db.expenses().update(toSave)
    }

    suspend fun deleteExpense(id: Long) {
        db.expenses().deleteById(id)
    }

    suspend fun saveReceipt(existingId: Long?, siteId: Long, date: String, amount: Double, note: String) {
        val toSave = Receipt(
            existingId ?: 0, siteId, date, amount,
            note.trim().take(500),
        )
        if (existingId == null) db.receipts().insert(toSave) else db.receipts().update(toSave)
    }

    suspend fun deleteReceipt(id: Long) {
        db.receipts().deleteById(id)
    }

    // --- Materials ---

    suspend fun saveMaterial(
        existingId: Long?,
        siteId: Long,
        supplierName: String,
        type: MaterialType,
        customType: String,
        quantity: Double,
        unit: String,
        price: Double,
        date: String,
        charge: MaterialCharge,
        status: PayStatus,
    ) {
        // The supplier is stored as trimmed name text, not as a supplier id. Editing or deleting a
        // supplier row does not change existing orders.
        val toSave = MaterialOrder(
            existingId ?: 0,
            siteId,
            supplierName.trim().take(120),
            type,
            customType.trim().take(120),
            quantity,
            unit.trim().take(40),
            price,
            date,
            charge,
            status,
        )
        if (existingId == null) db.materials().insert(toSave) else db.materials().update(toSave)
    }

    suspend fun deleteMaterial(id: Long) {
        db.materials().deleteById(id)
    }

    // --- Suppliers ---

    suspend fun saveSupplier(existingId: Long?, name: String, kind: SupplierKind, kindNote: String, phone: String) {
        val toSave = Supplier(
            existingId ?: 0,
            name.trim().take(120),
            kind,
            kindNote.trim().take(120),
            phone.trim().take(40),
        )
        if (existingId == null) db.suppliers().insert(toSave) else db.suppliers().update(toSave)
    }

    suspend fun deleteSupplier(id: Long) {
        // Material orders keep the supplier's name as text, so they remain after this delete.
        db.suppliers().deleteById(id)
    }

    // --- Personal expenses ---

    suspend fun savePersonal(existingId: Long?, date: String, amount: Double, category: PersonalCategory, note: String) {
        val toSave = PersonalExpense(
            existingId ?: 0, date, amount, category,
            note.trim().take(500),
        )
        if (existingId == null) db.personal().insert(toSave) else db.personal().update(toSave)
    }

    suspend fun deletePersonal(id: Long) {
        db.personal().deleteById(id)
    }

    // --- Backup ---

    suspend fun exportJson(): String = db.withTransaction {
        // Reading all eight tables inside one transaction makes the lists come from the same
        // database state. The Instant string records the export time in UTC ISO-8601 form, next to
        // the app tag and format version.
        BackupCodec.encode(
            BackupFile(
                BackupCodec.APP,
                BackupCodec.VERSION,
                Instant.now().toString(),
                db.sites().all(),
                db.workers().all(),
                db.payments().all(),
                db.expenses().all(),
                db.receipts().all(),
                db.materials().all(),
                db.suppliers().all(),
                db.personal().all(),
            )
        )
    }

    /** Validates before any row changes; a rejected file leaves the ledger untouched. */
    suspend fun restore(file: BackupFile) {
        // Validation runs before withTransaction, so a file it rejects never reaches the delete
        // steps.
        BackupCodec.validate(file)
        db.withTransaction {
            // Tables are cleared children first, with payments before workers and site-scoped rows
            // before sites, mirroring deleteSite.
            db.payments().deleteAll()
            db.workers().deleteAll()
            db.expenses().deleteAll()
            db.receipts().deleteAll()
            db.materials().deleteAll()
            db.sites().deleteAll()
            db.suppliers().deleteAll()
            db.personal().deleteAll()
            // Rows are inserted parents first (sites, then workers, then payments) with the ids
            // they carry in the file. If any insert throws, withTransaction rolls back the deletes
            // as well, and the old ledger remains.
            file.sites.forEach { db.sites().insert(it) }
            file.workers.forEach { db.workers().insert(it) }
            file.workerPayments.forEach { db.payments().insert(it) }
            file.expenses.forEach { db.expenses().insert(it) }
            file.receipts.forEach { db.receipts().insert(it) }
            file.materials.forEach { db.materials().insert(it) }
            file.suppliers.forEach { db.suppliers().insert(it) }
            file.personalExpenses.forEach { db.personal().insert(it) }
        }
    }
}
