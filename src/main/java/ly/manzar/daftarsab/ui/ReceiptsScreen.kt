/*
 * Shows one site's received payments, with their total and a list, and switches in place to a form
 * for adding, editing or deleting a payment. ReceiptsScreen keeps two flags, the receipt being
 * edited and whether a new one is being created. While either is set, it draws ReceiptForm instead
 * of the list. The form's close callback clears both flags, and it is passed to the view model's
 * save and delete calls so that they return to the list.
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

import ly.manzar.daftarsab.data.Receipt
import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.todayIso
import ly.manzar.daftarsab.domain.validatePositiveAmount

@Composable
fun ReceiptsScreen(bundle: SiteBundle, vm: LedgerViewModel, onBack: () -> Unit){
    var editing by remember{mutableStateOf<Receipt?>(null)}
    var creating by remember{mutableStateOf(false)}
    // BackHandler is registered only while the form is shown, so system back closes the form
    // instead of leaving the screen. The return stops the list from being composed under the form.
    if(creating||editing!=null){val close={creating=false;editing=null};BackHandler(onBack=close);ReceiptForm(bundle,editing,vm,close);return}
    Page("الدفعات المستلمة",onBack,bundle.site.name){
        MoneyHero("استلمته من سراج",bundle.settlement.received,"دفعات هذا الموقع"); Spacer(Modifier.height(12.dp)); BigButton("دفعة من سراج",onClick={creating=true})
        Spacer(Modifier.height(12.dp)); if(bundle.receipts.isEmpty())InfoCard("لم تسجّل دفعة من سراج بعد.")
        bundle.receipts.forEach{RecordCard({editing=it}){Text(formatMoney(it.amount),color=ink,fontSize=22.sp,fontWeight=FontWeight.Bold);Text(formatArabicDate(it.date),color=muted,fontSize=16.sp);if(it.note.isNotBlank())Text(it.note,fontSize=18.sp);Text("اضغط للتعديل",color=muted,fontSize=14.sp)};Spacer(Modifier.height(10.dp))}
    }
}

@Composable
private fun ReceiptForm(bundle: SiteBundle,item: Receipt?,model: LedgerViewModel,onBack: ()->Unit){
    // These values are remembered once, taken from the item or, for a new payment, set to today,
    // an empty amount and an empty note.
    var date by remember{mutableStateOf(item?.date ?: todayIso())}
    var amount by remember{mutableStateOf(item?.let{plainNumber(it.amount)}?:"")}
    var note by remember{mutableStateOf(item?.note ?: "")}; var error by remember{mutableStateOf<String?>(null)}; var confirm by remember{mutableStateOf(false)}
    val busy by model.busy.collectAsState()
    Page(if(item==null)"دفعة من سراج" else "تعديل الدفعة",onBack,bundle.site.name){
        DateField("التاريخ",date){date=it}; Label("المبلغ (دينار)"); AppField(amount,{amount=it},KeyboardType.Decimal); Label("ملاحظة"); AppField(note,{note=it}); error?.let{Text(it,color=red,fontSize=18.sp)}
        // When validatePositiveAmount returns a message, it is shown and nothing is saved.
        // Otherwise the amount is parsed, with 0.0 used if parsing fails. The button stays
        // disabled while busy is true.
        Spacer(Modifier.height(12.dp)); BigButton(if(busy)"جاري الحفظ..." else "حفظ",enabled=!busy,onClick={validatePositiveAmount(amount)?.let{error=it}?:model.saveReceipt(item?.id,bundle.site.id,date,parseAmount(amount)?:0.0,note,onBack)})
        if(item!=null){Spacer(Modifier.height(8.dp));DeleteTextButton{confirm=true}}
    }
    // The flag is reset before the delete call, so the dialog is closed before onBack runs.
    if(confirm&&item!=null)ConfirmDelete("هل تريد حذف هذه الدفعة؟",onConfirm={confirm=false;model.deleteReceipt(item.id,onBack)},onDismiss={confirm=false})
}
