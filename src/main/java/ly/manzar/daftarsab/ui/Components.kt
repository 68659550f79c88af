/*
 * Provides the shared Compose building blocks that screens are assembled from: a scrolling page
 * frame, large buttons and two-column choice grids, text and date inputs, money displays, cards,
 * tags and delete dialogs. Page is the outer container, and screens fill it through its
 * ColumnScope lambda; RecordCard and WhiteCard nest content the same way. Money values pass
 * through roundMoney, isZeroMoney and formatMoney from the domain package. Dates move between the
 * picker's millisecond form and an ISO string through isoToUtcMillis and millisToIso. DateField
 * keeps its own open flag; every other component holds no state and reports changes only through
 * callbacks.
 */
package ly.manzar.daftarsab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.isoToUtcMillis
import ly.manzar.daftarsab.domain.millisToIso
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.isZeroMoney
import ly.manzar.daftarsab.domain.roundMoney

/**
 * Fills the screen with the sand background and centres a column capped at 680dp. A null onBack
 * hides the back arrow, for screens with nowhere to return to.
 */
@Composable
fun Page(title:String, onBack:(() -> Unit)?, subtitle:String? = null, content:@Composable ColumnScope.()->Unit){
    Box(Modifier.fillMaxSize().background(sand), contentAlignment=Alignment.TopCenter){
        Column(
            Modifier.widthIn(max=680.dp).fillMaxWidth().imePadding().verticalScroll(rememberScrollState()).padding(horizontal=16.dp, vertical=12.dp),
            verticalArrangement=Arrangement.Top,
            horizontalAlignment=Alignment.Start
        ){
            Row(verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.Start, modifier=Modifier.fillMaxWidth()){
                if(onBack != null)
                    TextButton(onBack, modifier=Modifier.heightIn(min=48.dp)){Text("←", fontSize=24.sp)}
                // weight(1f) gives the title whatever width the back button leaves, so a long
                // title wraps instead of pushing the row wider.
                Text(title, Modifier.weight(1f), color=ink, fontSize=28.sp, fontWeight=FontWeight.Bold)
            }
            // A null, empty or whitespace-only subtitle renders nothing.
            if(!subtitle.isNullOrBlank()) Text(subtitle, color=muted, fontSize=18.sp, modifier=Modifier.padding(bottom=4.dp))
            // The trailing 28dp spacer leaves room below the last item at the end of the scroll.
            Spacer(Modifier.height(8.dp)); content(); Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Full-width button at least 60dp tall, so multi-line text can grow it. color sets only the
 * container, and the text is always white.
 */
@Composable
fun BigButton(text:String, modifier:Modifier=Modifier, color:Color=green, enabled:Boolean=true, fontSize:TextUnit=20.sp, onClick:()->Unit){
    // The caller's modifier comes first, so a weight passed from a Row still applies before
    // fillMaxWidth.
    Button(onClick, enabled=enabled, shape=RoundedCornerShape(16.dp), modifier=modifier.fillMaxWidth().heightIn(min=60.dp), colors=ButtonDefaults.buttonColors(containerColor=color, contentColor=Color.White), contentPadding=PaddingValues(horizontal=12.dp, vertical=12.dp), content=bigButtonContent(text, fontSize))
}

// Content of BigButton: the label, bold and centred.
internal fun bigButtonContent(
    text: String,
    fontSize: TextUnit,
): @Composable RowScope.() -> Unit =
    {
        Text(
            text = text,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }

@Composable
fun BigOutlineButton(text:String, modifier:Modifier=Modifier, fontSize:TextUnit=20.sp, onClick:()->Unit){
    OutlinedButton(onClick, shape=RoundedCornerShape(16.dp), modifier=modifier.fillMaxWidth().heightIn(min=60.dp), border=BorderStroke(1.5.dp, green), contentPadding=PaddingValues(horizontal=12.dp, vertical=12.dp)){
        Text(text, color=green, fontWeight=FontWeight.Bold, fontSize=fontSize, textAlign=TextAlign.Center)
    }
}

/**
 * When selected, it reuses BigButton filled with color at 18sp and a 60dp minimum height. When
 * unselected, it is outlined with a green border whatever color is passed, at a 56dp minimum, so
 * toggling changes the minimum height.
 */
@Composable
fun ChoiceButton(text:String, selected:Boolean, onClick:()->Unit, modifier:Modifier=Modifier, color:Color=green){
    if(selected) BigButton(text, modifier, color, fontSize=18.sp, onClick=onClick)
    else OutlinedButton(onClick, shape=RoundedCornerShape(16.dp), modifier=modifier.fillMaxWidth().heightIn(min=56.dp), border=BorderStroke(1.5.dp, green)){
        Text(text, color=ink, fontSize=18.sp, textAlign=TextAlign.Center)
    }
}

/**
 * Lays items out two per row, so five items give rows of 2, 2 and 1. Selection is tested with ==,
 * so every item equal to selected shows as selected.
 */
@Composable
fun <T> ChoiceGrid(items:List<T>, selected:T, label:(T)->String, onSelect:(T)->Unit){
    items.chunked(2).forEach{row->
        Row(Modifier.fillMaxWidth().padding(bottom=8.dp), horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.Top){
            row.forEach{item->
                ChoiceButton(label(item), selected == item, { onSelect(item) }, Modifier.weight(1f))
            }
            // A lone last item is paired with a weighted spacer, so it keeps half the width like
            // items in full rows instead of stretching across.
            if(row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun Label(text:String){
    Text(text, modifier=Modifier.padding(top=12.dp, bottom=6.dp), color=ink, fontSize=18.sp, fontWeight=FontWeight.Bold)
}

/**
 * A controlled field: typing changes nothing unless onChange updates the state passed back as
 * value. keyboardType only picks the keyboard and does not filter what is entered.
 */
@Composable
fun AppField(value:String, onChange:(String)->Unit, keyboardType:KeyboardType=KeyboardType.Text, minLines:Int=1){
    OutlinedTextField(value, onChange, modifier=Modifier.fillMaxWidth(), minLines=minLines, textStyle=TextStyle(color=ink, fontSize=20.sp), keyboardOptions=KeyboardOptions(keyboardType=keyboardType), shape=RoundedCornerShape(14.dp), colors=OutlinedTextFieldDefaults.colors(focusedTextColor=ink, unfocusedTextColor=ink, cursorColor=green, focusedBorderColor=green))
}

/**
 * The iso string is the single source of the date. Tapping the button opens a picker dialog, and
 * the chosen date comes back through onChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateField(label:String, iso:String, onChange:(String)->Unit){
    // remember keeps the open flag across recompositions but not across activity recreation,
    // because rememberSaveable is not used.
    var open by remember{mutableStateOf(false)}
    Label(label)
    OutlinedButton(onClick={open=true}, modifier=Modifier.fillMaxWidth().heightIn(min=56.dp), shape=RoundedCornerShape(14.dp), border=BorderStroke(1.5.dp, green)){
        Text(formatArabicDate(iso), color=ink, fontSize=20.sp)
    }
    if(open){
        // The picker state exists only while the dialog is open, so each opening starts from the
        // current iso value.
        val state = rememberDatePickerState(initialSelectedDateMillis=isoToUtcMillis(iso))
        // Confirm calls onChange only when selectedDateMillis is non-null, then closes. Dismiss
        // and tapping outside both close without changing the date.
        DatePickerDialog(onDismissRequest={open=false}, confirmButton={TextButton({state.selectedDateMillis?.let{onChange(millisToIso(it))}; open=false}){Text("اختيار")}}, dismissButton={TextButton({open=false}){Text("إلغاء")}}){
            // An empty title and a hidden mode toggle leave only the calendar, with no typed date
            // entry.
            DatePicker(state=state, title={}, showModeToggle=false)
        }
    }
}

/**
 * The colour is chosen by sign, and isZeroMoney is checked first, so an amount it treats as zero
 * shows muted rather than green or red. The figure is the absolute value of the rounded amount, so
 * the sign shows only through colour and label; for example, -12.5 displays formatMoney(12.5) in
 * red.
 */
@Composable
fun MoneyHero(caption:String, amount:Double, label:String){
    val c = when{isZeroMoney(amount)-> muted; amount>0.0-> green; else-> red}
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(20.dp)).padding(20.dp), verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start){
        Text(caption, color=muted, fontSize=16.sp)
        Spacer(Modifier.height(4.dp))
        Text(label, color=c, fontWeight=FontWeight.Bold, fontSize=18.sp)
        Text(formatMoney(kotlin.math.abs(roundMoney(amount))), color=c, fontWeight=FontWeight.Bold, fontSize=34.sp)
    }
}

/**
 * Passes amount straight to formatMoney, with no roundMoney or abs as in MoneyHero. bold raises
 * both texts from 18sp to 20sp.
 */
@Composable
fun MoneyRow(label:String, amount:Double, bold:Boolean=false){
    Row(Modifier.fillMaxWidth().padding(vertical=6.dp), horizontalArrangement=Arrangement.SpaceBetween, verticalAlignment=Alignment.CenterVertically){
        // The weighted label keeps the amount at its natural width on the far side, and long
        // labels wrap.
        Text(label, Modifier.weight(1f), fontSize=if(bold)20.sp else 18.sp, fontWeight=if(bold)FontWeight.Bold else FontWeight.Normal)
        Spacer(Modifier.width(12.dp))
        Text(formatMoney(amount), fontWeight=FontWeight.Bold, fontSize=if(bold)20.sp else 18.sp)
    }
}

@Composable
fun RecordCard(onClick:(() -> Unit)? = null, content:@Composable ColumnScope.()->Unit){
    // clickable is added only when onClick is non-null, so cards without an action get no ripple
    // or touch handling.
    Card(shape=RoundedCornerShape(18.dp), modifier=Modifier.fillMaxWidth().then(if(onClick != null) Modifier.clickable(onClick=onClick) else Modifier), colors=CardDefaults.cardColors(containerColor=Color.White), elevation=CardDefaults.cardElevation(defaultElevation=1.dp)){
        Column(Modifier.padding(16.dp), verticalArrangement=Arrangement.spacedBy(6.dp), horizontalAlignment=Alignment.Start){ content() }
    }
}

/**
 * A pill sized to its text; the caller supplies both the text and background colours.
 */
@Composable
fun Tag(text:String, color:Color, background:Color){
    Text(text, modifier=Modifier.background(background, RoundedCornerShape(10.dp)).padding(horizontal=10.dp, vertical=4.dp), color=color, fontWeight=FontWeight.Bold, fontSize=16.sp)
}

@Composable
fun InfoCard(text:String){
    Text(text, modifier=Modifier.fillMaxWidth().background(greenSoft, RoundedCornerShape(16.dp)).padding(16.dp), color=ink, fontSize=18.sp, lineHeight=30.sp)
}

@Composable
fun WhiteCard(content:@Composable ColumnScope.()->Unit){
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(16.dp), verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start){ content() }
}

@Composable
fun DeleteTextButton(onClick:()->Unit){
    // Only calls onClick and deletes nothing itself; any confirmation step is up to the caller.
    TextButton(onClick=onClick, modifier=Modifier.fillMaxWidth().heightIn(min=52.dp)){Text("حذف سجل", color=muted, fontSize=18.sp, textAlign=TextAlign.Center)}
}

/**
 * The caller controls whether the dialog is shown. onDismiss runs for the back gesture and outside
 * taps as well as the dismiss button, so the caller must hide the dialog in both callbacks.
 */
@Composable
fun ConfirmDelete(body:String, onConfirm:()->Unit, onDismiss:()->Unit){
    AlertDialog(onDismissRequest=onDismiss, confirmButton={TextButton(onConfirm){Text("حذف", fontSize=18.sp)}}, dismissButton={TextButton(onDismiss){Text("رجوع", fontSize=18.sp)}}, title={Text("تأكيد الحذف", fontWeight=FontWeight.Bold, fontSize=22.sp)}, text={Text(body, fontSize=18.sp)})
}

/**
 * Uses the same sand background as Page, so switching from loading to a page keeps the backdrop.
 */
@Composable
fun LoadingScreen(){
    CenterStatus("جاري فتح الدفتر...")
}

/** A status line centred on the sand backdrop, for states with no page to show. */
@Composable
fun CenterStatus(text:String){
    Box(Modifier.fillMaxSize().background(sand), contentAlignment=Alignment.Center){
        Text(text, color=green, fontWeight=FontWeight.Bold, fontSize=22.sp, textAlign=TextAlign.Center)
    }
}

/**
 * A fallback page with only a back action, built from Page and WhiteCard.
 */
@Composable
fun Missing(onBack:()->Unit){
    Page("غير موجود", onBack){
        WhiteCard{Text("تعذر العثور على السجل. يمكنك الرجوع وتحديث القائمة.", fontSize=18.sp)}
    }
}

@Composable
fun SoftDivider() { HorizontalDivider(modifier = Modifier.padding(vertical=4.dp), color=line) }
