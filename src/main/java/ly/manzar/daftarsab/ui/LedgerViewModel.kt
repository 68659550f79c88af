package ly.manzar.daftarsab.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import ly.manzar.daftarsab.DaftarApp
import ly.manzar.daftarsab.data.BackupCodec
import ly.manzar.daftarsab.data.BackupFile
import ly.manzar.daftarsab.data.BackupFormatException
import ly.manzar.daftarsab.data.LedgerRepository
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.Who

/**
 * Bridges the ledger to the UI.
 *
 * Every mutation is exposed as a method that takes the values a screen
 * already holds, then runs the repository call in [viewModelScope],
 * guards against double-submission while it runs, clears [busy] once the
 * work finishes, and reports a failure through [message] instead of
 * crashing.
 */
class LedgerViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Throws ClassCastException at construction unless the application class is DaftarApp.
     */
    private val repo = (app as DaftarApp).repository

    /** The whole ledger as state, loading until the first snapshot lands. */
    val load: StateFlow<Load> = repo.snapshot
        .map<_, Load> { Load.Ready(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Load.Loading)

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    /**
     * A StateFlow skips a value equal to the current one, so the same text set twice emits once;
     * clearMessage lets a repeated failure show again.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun clearMessage() {
        _message.value = null
    }

    // ---- Sites --------------------------------------------------------

    fun saveSite(
        existingId: Long?,
        name: String,
        engineerName: String,
        engineerPhone: String,
        areaM2: Double,
        shapeNotes: String,
        pricePerMeter: Double,
        createdAt: Long?,
        onDone: () -> Unit,
    ) = work(onDone) {
        repo.saveSite(existingId, name, engineerName, engineerPhone, areaM2, shapeNotes, pricePerMeter, createdAt)
    }

    fun deleteSite(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteSite(id) }

    // ---- Workers ------------------------------------------------------

    fun saveWorker(existingId: Long?, siteId: Long, name: String, onDone: () -> Unit) = work(onDone) {
        repo.saveWorker(existingId, siteId, name)
    }

    fun deleteWorker(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteWorker(id) }

    // ---- Payments -----------------------------------------------------

    fun savePayment(
        existingId: Long?,
        siteId: Long,
        workerId: Long?,
        newWorkerName: String?,
        date: String,
        amount: Double,
        note: String,
        onDone: () -> Unit,
    ) = work(onDone) {
        repo.savePayment(existingId, siteId, workerId, newWorkerName, date, amount, note)
    }

    fun deletePayment(id: Long, onDone: () -> Unit) = work(onDone) { repo.deletePayment(id) }

    // ---- Expenses -----------------------------------------------------

    fun saveExpense(
        existingId: Long?,
        siteId: Long,
        date: String,
        amount: Double,
        note: String,
        who: Who,
        onDone: () -> Unit,
    ) = work(onDone) {
        repo.saveExpense(existingId, siteId, date, amount, note, who)
    }

    fun deleteExpense(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteExpense(id) }

    // ---- Receipts -----------------------------------------------------

    fun saveReceipt(
        existingId: Long?,
        siteId: Long,
        date: String,
        amount: Double,
        note: String,
        onDone: () -> Unit,
    ) = work(onDone) { repo.saveReceipt(existingId, siteId, date, amount, note) }

    fun deleteReceipt(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteReceipt(id) }

    // ---- Materials ----------------------------------------------------

    fun saveMaterial(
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
        onDone: () -> Unit,
    ) = work(onDone) {
        repo.saveMaterial(existingId, siteId, supplierName, type, customType, quantity, unit, price, date, charge, status)
    }

    fun deleteMaterial(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteMaterial(id) }

    // ---- Suppliers ----------------------------------------------------

    fun saveSupplier(existingId: Long?, name: String, kind: SupplierKind, kindNote: String, phone: String, onDone: () -> Unit) = work(onDone) {
        repo.saveSupplier(existingId, name, kind, kindNote, phone)
    }

    fun deleteSupplier(id: Long, onDone: () -> Unit) = work(onDone) { repo.deleteSupplier(id) }

    // ---- Personal -----------------------------------------------------

    fun savePersonal(
        existingId: Long?,
        date: String,
        amount: Double,
        category: PersonalCategory,
        note: String,
        onDone: () -> Unit,
    ) = work(onDone) { repo.savePersonal(existingId, date, amount, category, note) }

    fun deletePersonal(id: Long, onDone: () -> Unit) = work(onDone) { repo.deletePersonal(id) }

    // ---- Backup + restore ---------------------------------------------

    /**
     * Exports the ledger and hands it to the share sheet. Cancellation
     * is rethrown untouched; any other failure is reported through
     * [message].
     */
    fun share(context: Context) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                val json = repo.exportJson()
                shareBackup(context, json)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Log.e(TAG, "share", e)
                _message.value = "تعذر مشاركة النسخة"
            } finally {
                _busy.value = false
            }
        }
    }

    /**
     * Reads and validates a backup the user picked, handing the
     * decoded file to [onReady] for a preview. Keeps the same
     * cooperative-cancellation rethrow as [share].
     */
    fun previewBackup(context: Context, uri: Uri, onReady: (BackupFile) -> Unit) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                // Only the file read is moved to Dispatchers.IO; decoding runs back on the
                // launching dispatcher.
                val json = withContext(Dispatchers.IO) { readBackupText(context, uri) }
                // onReady is inside the try, so an exception it throws is reported as an
                // unreadable file.
                onReady(BackupCodec.decode(json))
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: BackupFormatException) {
                // BackupFormatException carries user-facing text, shown as is; a null message
                // leaves nothing shown.
                _message.value = e.message
            } catch (e: Exception) {
                Log.e(TAG, "preview", e)
                _message.value = "تعذر قراءة الملف"
            } finally {
                _busy.value = false
            }
        }
    }

    /** Applies a backup after the user confirmed the preview. */
    fun restore(file: BackupFile, onDone: () -> Unit) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                repo.restore(file)
                // The success text is set before onDone, so a message is posted even if onDone
                // then fails.
                _message.value = "تم استرجاع النسخة"
                onDone()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Log.e(TAG, "restore", e)
                _message.value = "تعذر الاسترجاع"
            } finally {
                _busy.value = false
            }
        }
    }

    // ---- Plumbing -----------------------------------------------------

    /**
     * Runs [block] unless other work is still in progress — [busy] is
     * checked before launching — reports any failure through [message]
     * instead of crashing, and only calls [onDone] on success.
     * Cancellation is rethrown untouched, and [busy] is cleared in a
     * `finally` whatever the outcome.
     */
    private fun work(onDone: () -> Unit, block: suspend () -> Unit) {
        // The flag is read and set before launching, so a second tap while work runs is dropped
        // silently and its onDone never fires. The check and set stay atomic only while every
        // caller runs on the main thread.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                block()
                // Inside the try, so onDone runs only after block returns normally, and an
                // exception from onDone itself is reported as a failed save.
                onDone()
            } catch (ce: CancellationException) {
                // Kotlin coroutine cancellation is this same JVM exception type, and it subclasses
                // Exception, so this branch must stay ahead of the generic one or cancellation
                // would be reported as a failed save.
                throw ce
            } catch (e: Exception) {
                Log.e(TAG, "save", e)
                _message.value = "تعذر الحفظ"
            } finally {
                // Clears on success, failure and cancellation alike, so a cancelled job cannot
                // leave every later action blocked.
                _busy.value = false
            }
        }
    }

    /** Reads a picked file's text, turning a missing stream or any I/O
     *  failure into a [BackupFormatException]. */
    private fun readBackupText(context: Context, uri: Uri): String = try {
        val input = context.contentResolver.openInputStream(uri)
            ?: throw BackupFormatException("تعذر قراءة الملف")
        // use closes the stream even when readText throws.
        input.bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: BackupFormatException) {
        // Caught before IOException so this exception passes through unchanged instead of being
        // replaced by the generic text. Exceptions that are not IOException, such as
        // SecurityException, escape to the caller.
        throw e
    } catch (e: IOException) {
        throw BackupFormatException("تعذر قراءة الملف")
    }

    private companion object {
        const val TAG = "Daftar"
    }
}
