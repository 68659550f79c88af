/*
 * Shows one month of personal expenses, with the month's total, a total for each category and a
 * card for each entry. It also swaps in an entry form for adding or editing an expense.
 * PersonalScreen keeps the chosen month and which record is open. PersonalForm keeps the field
 * values and hands saving and deleting to LedgerViewModel. It passes a callback that clears the
 * open record, so the list comes back once the view model finishes.
 */
package ly.manzar.daftarsab.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.data.LedgerSnapshot
import ly.manzar.daftarsab.data.PersonalExpense
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.PersonalLine
import ly.manzar.daftarsab.domain.arabic
import ly.manzar.daftarsab.domain.currentMonth
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.formatArabicMonth
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.shiftMonth
import ly.manzar.daftarsab.domain.summarizePersonal
import ly.manzar.daftarsab.domain.todayIso
import ly.manzar.daftarsab.domain.validatePositiveAmount

/**
 * Personal household expenses, kept apart from the site records.
 */
@Composable
fun PersonalScreen(snapshot: LedgerSnapshot, vm: LedgerViewModel, onBack: () -> Unit) {
    // The month uses rememberSaveable, so it survives activity recreation. The open-form flags use
    // plain remember, so an open form is dropped when the activity is recreated.
    var month by rememberSaveable { mutableStateOf(currentMonth()) }
    var editing by remember { mutableStateOf<PersonalExpense?>(null) }
    var creating by remember { mutableStateOf(false) }

    // While a form is open, the list is not composed at all because of the early return.
    // BackHandler is registered only in this branch, so system back closes the form instead of
    // leaving the screen.
    if (creating || editing != null) {
        BackHandler {
            creating = false
            editing = null
        }
        // Both flags are cleared, so one callback closes the form whether it was opened for a new
        // entry or an existing one.
        PersonalForm(editing, vm) {
            creating = false
            editing = null
        }
        return
    }

    // The totals come from every record, reduced to PersonalLine and summarized for the chosen
    // month. The visible cards come from a separate filter below.
    val lines = snapshot.personal.map { PersonalLine(it.date, it.amount, it.category) }
    val summary = summarizePersonal(lines, month)
    // The trailing hyphen makes the month match only as a whole leading date component of the
    // record's date.
    val monthItems = snapshot.personal.filter { it.date.startsWith("$month-") }

    Page("مصاريفي", onBack, "مصاريف البيت، منفصلة عن مواقع الواحة") {
        Text(formatArabicMonth(month), color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BigOutlineButton("الشهر السابق", Modifier.weight(1f), fontSize = 16.sp) {
                month = shiftMonth(month, -1)
            }
            BigOutlineButton("الشهر التالي", Modifier.weight(1f), fontSize = 16.sp) {
                month = shiftMonth(month, 1)
            }
        }

        Spacer(Modifier.height(12.dp))
        MoneyHero("مجموع الشهر", summary.total, formatArabicMonth(month))

        // The category card appears only when the summary has at least one category total for the
        // month.
        if (summary.byCategory.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            WhiteCard {
                summary.byCategory.forEach { entry ->
                    MoneyRow(entry.category.arabic(), entry.total)
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        BigButton("مصروف شخصي") { creating = true }
        Spacer(Modifier.height(12.dp))

        // When the month has no records, this hint is shown and the loop below draws nothing.
        if (monthItems.isEmpty()) {
            InfoCard(
                "لا مصاريف في هذا الشهر.\n" +
                    "مثال: بقالة، أكل توصيل، صيانة السيارة.",
            )
        }

        // Tapping a card sets editing, so on the next recomposition the form replaces the list and
        // is prefilled from that record.
        monthItems.forEach { item ->
            RecordCard(onClick = { editing = item }) {
                Text(item.category.arabic(), color = clay, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(formatMoney(item.amount), color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(formatArabicDate(item.date), color = muted, fontSize = 16.sp)
                Text(if (item.note.isBlank()) "بدون ملاحظة" else item.note, fontSize = 18.sp)
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
private fun PersonalForm(existing: PersonalExpense?, vm: LedgerViewModel, onBack: () -> Unit) {
    // The fields are remembered without keys and are set from existing only once. The form leaves
    // composition whenever it closes, so each opening starts from the record again.
    var date by remember { mutableStateOf(existing?.date ?: todayIso()) }
    // plainNumber turns the stored amount into editable text for the decimal field. A new entry
    // starts empty.
    var amount by remember { mutableStateOf(existing?.let { plainNumber(it.amount) } ?: "") }
    var category by remember { mutableStateOf(existing?.category ?: PersonalCategory.GROCERIES) }
    var note by remember { mutableStateOf(existing?.note ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    var confirm by remember { mutableStateOf(false) }
    // busy comes from the view model; while true, the save button is disabled and its label
    // changes.
    val busy by vm.busy.collectAsState()

    Page(if (existing == null) "مصروف شخصي" else "تعديل المصروف", onBack) {
        DateField("التاريخ", date) { date = it }
        Label("المبلغ (دينار)")
        AppField(amount, { amount = it }, KeyboardType.Decimal)
        Label("النوع")
        ChoiceGrid(PersonalCategory.entries, category, PersonalCategory::arabic) { category = it }
        Label("ملاحظة")
        AppField(note, { note = it })
        error?.let { Text(it, color = red, fontSize = 18.sp) }
        Spacer(Modifier.height(12.dp))
        BigButton(if (busy) "جاري الحفظ..." else "حفظ", enabled = !busy) {
            // Save is called only when validation returns no message. A null id from a new entry
            // means the view model creates a record, and onBack runs as its completion callback.
            val amountError = validatePositiveAmount(amount)
            if (amountError != null) {
                error = amountError
            } else {
                vm.savePersonal(existing?.id, date, parseAmount(amount) ?: 0.0, category, note, onBack)
            }
        }
        if (existing != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { confirm = true }
        }
    }

    // The delete dialog is drawn outside Page and only for an existing record. confirm is cleared
    // before deleting, so the dialog closes at once.
    if (confirm && existing != null) {
        ConfirmDelete(
            "هل تريد حذف هذا المصروف الشخصي؟",
            onConfirm = { confirm = false; vm.deletePersonal(existing.id, onBack) },
            onDismiss = { confirm = false },
        )
    }
}
