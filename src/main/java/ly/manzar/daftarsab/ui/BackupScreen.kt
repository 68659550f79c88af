/*
 * Shows one of two pages, chosen by whether a decoded backup is waiting in preview. With none, the
 * page offers to share an export or to open the system document picker; a picked Uri goes to
 * model.previewBackup, whose callback stores the decoded BackupFile and so switches to the
 * confirmation page. That page lists the file's date and per-table counts and warns that restoring
 * replaces the whole ledger. Confirming calls model.restore and then onRestored, while cancel or
 * back clears preview and returns to the first page. The model's busy flow disables the
 * long-running buttons and changes their labels while work is under way.
 */
package ly.manzar.daftarsab.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.data.BackupFile
import ly.manzar.daftarsab.domain.formatArabicDate

/** Exports the ledger through the share sheet, or restores it from a picked backup file. */
@Composable
fun BackupScreen(model: LedgerViewModel, onBack: () -> Unit, onRestored: () -> Unit) {
    val context = LocalContext.current
    val busy by model.busy.collectAsState()
    // The decoded file waiting for the user's confirmation; null while nothing is picked.
    var preview by remember { mutableStateOf<BackupFile?>(null) }
    // OpenDocument hands back null when the user leaves the picker without choosing, and that case
    // leaves the screen as it is.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) model.previewBackup(context, uri) { preview = it }
    }

    // Read into a local val so Kotlin can smart-cast it to non-null; the delegated var itself
    // cannot be smart-cast.
    val file = preview
    if (file != null) {
        // Registered only while the preview shows, so system back cancels the restore instead of
        // leaving the screen.
        BackHandler { preview = null }
        Page("استرجاع نسخة", { preview = null }) {
            WhiteCard {
                // exportedAt is an ISO timestamp such as a date followed by T10:00:00Z; only the
                // part before T is formatted.
                Text(
                    "تاريخ النسخة: ${formatArabicDate(file.exportedAt.substringBefore('T'))}",
                    color = ink,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Labels follow the same table order as BackupFile.
                listOf(
                    "المواقع" to file.sites.size,
                    "العمال" to file.workers.size,
                    "دفعات العمال" to file.workerPayments.size,
                    "المصاريف" to file.expenses.size,
                    "الدفعات المستلمة" to file.receipts.size,
                    "طلبات المواد" to file.materials.size,
                    "الموردين" to file.suppliers.size,
                    "المصاريف الشخصية" to file.personalExpenses.size,
                ).forEach { (label, count) -> Text("$label: $count", color = ink, fontSize = 18.sp) }
            }
            Spacer(Modifier.height(12.dp))
            InfoCard("الاسترجاع يحذف كل ما في الدفتر الآن ويضع مكانه ما في هذه النسخة.")
            Spacer(Modifier.height(12.dp))
            // Disabled while busy so a second tap cannot start another restore over the first.
            BigButton(if (busy) "جاري الاسترجاع..." else "استرجاع النسخة", color = red, enabled = !busy) {
                model.restore(file) { onRestored() }
            }
            Spacer(Modifier.height(8.dp))
            BigOutlineButton("إلغاء") { preview = null }
        }
        // Returning here keeps the export page from being drawn under the confirmation page.
        return
    }

    Page("نسخة احتياطية", onBack) {
        InfoCard("احفظ نسخة من الدفتر كله في ملف وأرسلها إلى مكان آمن، أو استرجع الدفتر من نسخة سابقة.")
        Spacer(Modifier.height(12.dp))
        BigButton(if (busy) "جاري التجهيز..." else "مشاركة نسخة", enabled = !busy) { model.share(context) }
        Spacer(Modifier.height(8.dp))
        // The wildcard type lets files saved without a JSON type be picked too; content that is
        // not a backup is rejected when previewed.
        BigOutlineButton("استرجاع من ملف") { picker.launch(arrayOf("application/json", "*/*")) }
    }
}
