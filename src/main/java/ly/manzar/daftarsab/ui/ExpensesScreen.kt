/*
 * Shows a site's expenses and switches to an add or edit form when one is chosen. ExpensesScreen
 * holds two flags, creating and editing, and while either is set it draws only ExpenseForm. A back
 * press or the form's onDone callback clears both flags, which returns to the list. ExpenseForm
 * fills its fields from the chosen expense or from defaults, checks the amount, and passes saving
 * and deleting to LedgerViewModel along with onDone.
 */
package ly.manzar.daftarsab.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.data.Expense
import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.domain.Who
import ly.manzar.daftarsab.domain.arabic
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.todayIso
import ly.manzar.daftarsab.domain.validatePositiveAmount

@Composable
fun ExpensesScreen(bundle: SiteBundle, vm: LedgerViewModel, onBack: () -> Unit) {
    var editing by remember { mutableStateOf<Expense?>(null) }
    var creating by remember { mutableStateOf(false) }
    // The early return keeps the list and the form from drawing together; editing holds the card
    // that was tapped.
    if (creating || editing != null) {
        BackHandler { creating = false; editing = null }
        ExpenseForm(bundle, editing, vm) { creating = false; editing = null }
        return
    }
    Page("المصاريف", onBack, subtitle = bundle.site.name) {
        MoneyHero("مجموع المصاريف", bundle.settlement.expensesTotal, "أكل وغيره")
        Spacer(Modifier.height(12.dp))
        BigButton("مصروف جديد") { creating = true }
        Spacer(Modifier.height(12.dp))
        // The hint card appears only when there are no expenses, and the loop below then draws no
        // cards.
        if (bundle.expenses.isEmpty()) {
            InfoCard("لا مصاريف في هذا الموقع.\nعلّي يعني من جيبك. على حساب منزر يعني سيردّه لك.")
        }
        bundle.expenses.forEach { e ->
            RecordCard({ editing = e }) {
                ExpenseDetails(e)
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
private fun ExpenseDetails(e: Expense) {
    // Who.ME gets clay colours, and every other Who value gets green.
    val mine = e.who == Who.ME
    Tag(e.who.arabic(), if (mine) clay else green, if (mine) claySoft else greenSoft)
    Text(formatMoney(e.amount), color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Text(formatArabicDate(e.date), color = muted, fontSize = 16.sp)
    // A note that is empty or only whitespace shows the placeholder instead.
    Text(e.note.ifBlank { "بدون وصف" }, color = ink, fontSize = 18.sp)
    Text("اضغط للتعديل", color = muted, fontSize = 14.sp)
}

@Composable
private fun ExpenseForm(
    bundle: SiteBundle,
    expense: Expense?,
    vm: LedgerViewModel,
    onDone: () -> Unit
) {
    // These remember calls take no keys, so initial values are read once each time the form enters
    // composition. Closing the form removes it, so reopening it reads the values again.
    var date by remember { mutableStateOf(expense?.date ?: todayIso()) }
    // The amount is kept as editable text, so a stored number goes through plainNumber, and a new
    // expense starts empty.
    var amount by remember { mutableStateOf(expense?.amount?.let { plainNumber(it) } ?: "") }
    var note by remember { mutableStateOf(expense?.note ?: "") }
    var who by remember { mutableStateOf(expense?.who ?: Who.ME) }
    var error by remember { mutableStateOf<String?>(null) }
    var confirm by remember { mutableStateOf(false) }
    val busy by vm.busy.collectAsState()
    Page(if (expense == null) "مصروف جديد" else "تعديل المصروف", onDone, subtitle = bundle.site.name) {
        DateField("التاريخ", date) { date = it }
        Label("المبلغ (دينار)")
        AppField(amount, { amount = it }, keyboardType = KeyboardType.Decimal)
        Label("ماذا صرفت؟")
        AppField(note, { note = it })
        Label("على من؟")
        ChoiceButton("علّي", who == Who.ME, { who = Who.ME }, color = clay)
        Spacer(Modifier.height(8.dp))
        ChoiceButton("على حساب منزر", who == Who.MANZAR, { who = Who.MANZAR })
        Text("علّي: يُخصم من صافيك. على حساب منزر: يُضاف إلى ما يستردّه لك.", color = muted, fontSize = 16.sp)
        error?.let { Text(it, color = red, fontSize = 18.sp) }
        Spacer(Modifier.height(12.dp))
        // The button is disabled while busy is true, which stops a second save from starting while
        // one is running.
        BigButton(if (busy) "جاري الحفظ..." else "حفظ", enabled = !busy) {
            // The form saves only when validation returns no message, and a new expense sends a
            // null id.
            val problem = validatePositiveAmount(amount)
            if (problem != null) error = problem
            else vm.saveExpense(expense?.id, bundle.site.id, date, parseAmount(amount) ?: 0.0, note, who, onDone)
        }
        if (expense != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { confirm = true }
        }
    }
    // The dialog needs an existing expense; dismissing it clears confirm and deletes nothing.
    if (confirm && expense != null) {
        ConfirmDelete("هل تريد حذف هذا المصروف؟", {
            confirm = false
            vm.deleteExpense(expense.id, onDone)
        }) { confirm = false }
    }
}
