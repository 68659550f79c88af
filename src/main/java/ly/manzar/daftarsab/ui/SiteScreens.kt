/*
 * Three Compose screens for one construction site: a hub showing the site's rate, its balance and
 * buttons to each list; a form that creates, edits or deletes a site; and a read-only settlement
 * summary. The hub and the summary only display what a SiteBundle already holds, and take every
 * total from bundle.settlement instead of computing it. The form keeps its own text state, checks
 * it with validateSite and passes parsed numbers to LedgerViewModel. While a write runs, the view
 * model's busy flow disables the save button. All navigation is left to the caller through the
 * callback parameters.
 */
package ly.manzar.daftarsab.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ly.manzar.daftarsab.data.Site
import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.domain.DEFAULT_PRICE_PER_METER
import ly.manzar.daftarsab.domain.FORMULA_TEXT
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.formatQuantity
import ly.manzar.daftarsab.domain.isZeroMoney
import ly.manzar.daftarsab.domain.netLabel
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.siteOwedLabel
import ly.manzar.daftarsab.domain.validateSite

@Composable
fun SiteHubScreen(
    bundle: SiteBundle,
    onBack: () -> Unit,
    onSummary: () -> Unit,
    onWorkers: () -> Unit,
    onExpenses: () -> Unit,
    onReceipts: () -> Unit,
    onMaterials: () -> Unit,
    onEdit: () -> Unit,
) {
    val site = bundle.site
    val context = LocalContext.current
    // The site and its settlement come from the same bundle, so the header figures and the balance
    // shown here describe the same snapshot.
    val result = bundle.settlement
    Page(
        title = site.name,
        onBack = onBack,
        subtitle = site.engineerName.takeIf { it.isNotBlank() }?.let { "المهندس: $it" },
    ) {
        // Only the two factors, area and price per meter, are shown. No product is computed on
        // this screen.
        Text("${formatQuantity(site.areaM2)} م² × ${formatMoney(site.pricePerMeter)}", color = ink, fontSize = 18.sp)
        if (site.shapeNotes.isNotBlank()) {
            Text(site.shapeNotes, color = muted, fontSize = 18.sp)
        }
        Spacer(Modifier.height(12.dp))
        // The amount and its caption both come from owedByManzar, with the caption chosen by
        // siteOwedLabel.
        MoneyHero("رصيد هذا الموقع", result.owedByManzar, siteOwedLabel(result.owedByManzar))
        Spacer(Modifier.height(12.dp))
        BigButton("تفاصيل الحساب", onClick = onSummary)
        Spacer(Modifier.height(8.dp))
        // Each count is the size of the bundle's list, so an empty list reads (0), and the count
        // changes when a new bundle is passed in.
        BigOutlineButton("العمال (${bundle.workers.size})", onClick = onWorkers)
        Spacer(Modifier.height(8.dp))
        BigOutlineButton("المصاريف (${bundle.expenses.size})", onClick = onExpenses)
        Spacer(Modifier.height(8.dp))
        BigOutlineButton("الدفعات المستلمة (${bundle.receipts.size})", onClick = onReceipts)
        Spacer(Modifier.height(8.dp))
        BigOutlineButton("طلب المواد (${bundle.materials.size})", onClick = onMaterials)
        Spacer(Modifier.height(8.dp))
        BigOutlineButton("تعديل بيانات الموقع", onClick = onEdit)
        // The call button is hidden when the phone is blank, which includes a phone made only of
        // whitespace.
        if (site.engineerPhone.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            // The dial lambda is remembered against context and site, so it is rebuilt only when
            // one of those changes and otherwise reused across recompositions.
            BigButton("اتصال بالمهندس", color = clay, onClick = remember(context, site) { { dial(context, site.engineerPhone) } })
        }
    }
}

@Composable
fun SiteFormScreen(
    site: Site?,
    vm: LedgerViewModel,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    // These remember calls have no keys, so each field takes its value from site only on the first
    // composition. For a new site (null), the fields start empty.
    var name by remember { mutableStateOf(site?.name ?: "") }
    var engineerName by remember { mutableStateOf(site?.engineerName ?: "") }
    var engineerPhone by remember { mutableStateOf(site?.engineerPhone ?: "") }
    // The area is shown through plainNumber so it can be edited. A new site gets an empty field
    // rather than a zero.
    var areaText by remember { mutableStateOf(site?.areaM2?.let { plainNumber(it) } ?: "") }
    // A new site starts at the default price of 13 per meter.
    var priceText by remember { mutableStateOf(plainNumber(site?.pricePerMeter ?: DEFAULT_PRICE_PER_METER)) }
    var shapeNotes by remember { mutableStateOf(site?.shapeNotes ?: "") }
    // A null error shows no message. A failed save sets it to the text returned by validateSite,
    // and a valid save clears it.
    var error by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    // While busy is true, the save button shows a saving label and is disabled, which blocks a
    // second save during a write.
    val busy by vm.busy.collectAsState()

    Page(title = if (site == null) "موقع جديد" else "تعديل الموقع", onBack = onBack) {
        Label("اسم الموقع")
        AppField(name, { name = it })
        Label("اسم المهندس")
        AppField(engineerName, { engineerName = it })
        Label("هاتف المهندس")
        AppField(engineerPhone, { engineerPhone = it }, keyboardType = KeyboardType.Phone)
        Label("المساحة (متر مربع)")
        AppField(areaText, { areaText = it }, keyboardType = KeyboardType.Decimal)
        Label("سعر المتر (دينار)")
        AppField(priceText, { priceText = it }, keyboardType = KeyboardType.Decimal)
        Text("الافتراضي 13 دينار للمتر، ويمكنك تغييره لهذا الموقع.", color = muted, fontSize = 16.sp)
        Label("ملاحظات الشكل")
        AppField(shapeNotes, { shapeNotes = it }, minLines = 3)
        error?.let { Text(it, color = red, fontSize = 18.sp) }
        Spacer(Modifier.height(12.dp))
        BigButton(
            if (busy) "جاري الحفظ..." else "حفظ",
            enabled = !busy,
            onClick = remember(vm, site, onBack) {
                {
                    // The lambda is remembered only against vm, site and onBack, yet it still sees
                    // the latest typed text. It reads the MutableState delegates when the button
                    // is clicked, not values captured when the lambda was built. A non-null result
                    // from validateSite is treated as an error message.
                    val validation = validateSite(name, areaText, priceText)
                    if (validation != null) {
                        error = validation
                    } else {
                        error = null
                        // The fallbacks 0.0 and the default price only apply if parseAmount
                        // returns null for text that validateSite accepted. createdAt is the stored
                        // value when editing and null for a new site.
                        vm.saveSite(
                            existingId = site?.id,
                            name = name,
                            engineerName = engineerName,
                            engineerPhone = engineerPhone,
                            areaM2 = parseAmount(areaText) ?: 0.0,
                            shapeNotes = shapeNotes,
                            pricePerMeter = parseAmount(priceText) ?: DEFAULT_PRICE_PER_METER,
                            createdAt = site?.createdAt,
                            onDone = onBack,
                        )
                    }
                }
            },
        )
        // Deletion is offered only when editing an existing site.
        if (site != null) {
            Spacer(Modifier.height(8.dp))
            // No keys are needed here because the lambda only writes the confirmDelete state.
            DeleteTextButton(onClick = remember { { confirmDelete = true } })
        }
    }

    // The dialog is drawn outside Page. The site != null check also lets site.id be used without a
    // null check inside the callback.
    if (confirmDelete && site != null) {
        ConfirmDelete(
            body = "سيُحذف الموقع وكل العمال والمصاريف والدفعات والمواد المرتبطة به.",
            onConfirm = remember(vm, site, onDeleted) {
                {
                    // The dialog is closed before deleteSite is called. onDeleted is handed to the
                    // view model instead of being called here, so leaving the screen is triggered
                    // from there.
                    confirmDelete = false
                    vm.deleteSite(site.id, onDeleted)
                }
            },
            onDismiss = remember { { confirmDelete = false } },
        )
    }
}

@Composable
fun SummaryScreen(bundle: SiteBundle, onBack: () -> Unit) {
    val site = bundle.site
    // As on the hub, every figure on this screen is read from bundle.settlement.
    val result = bundle.settlement
    val context = LocalContext.current
    Page(title = "ملخص الحساب", onBack = onBack, subtitle = site.name) {
        Text(
            "${formatQuantity(site.areaM2)} م² × ${formatMoney(site.pricePerMeter)}",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        if (site.shapeNotes.isNotBlank()) {
            Text("الشكل: ${site.shapeNotes}", color = muted, fontSize = 18.sp)
        }
        if (site.engineerPhone.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            BigOutlineButton("اتصال بالمهندس", onClick = remember(context, site) { { dial(context, site.engineerPhone) } })
        }
        Spacer(Modifier.height(12.dp))

        // Site totals card.
        WhiteCard {
            // The totals card shows its rows in bold. The breakdown card below splits materials
            // into several separate rows.
            Text("مجاميع الموقع", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            MoneyRow("العمال", result.workersTotal, bold = true)
            MoneyRow("المصاريف", result.expensesTotal, bold = true)
            MoneyRow("المواد", result.materialsTotal, bold = true)
            MoneyRow("الدفعات المستلمة", result.received, bold = true)
        }
        Spacer(Modifier.height(12.dp))
        // Each hero chooses its caption from its own value: the balance uses siteOwedLabel and the
        // net amount uses netLabel.
        MoneyHero("رصيد سامر", result.owedByManzar, siteOwedLabel(result.owedByManzar))
        Spacer(Modifier.height(10.dp))
        MoneyHero("بعد مصروفك", result.netLeft, netLabel(result.netLeft))
        Spacer(Modifier.height(12.dp))

        // Account breakdown card.
        WhiteCard {
            Text("تفصيل الحساب", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            MoneyRow("قيمة العمل", result.revenue)
            MoneyRow("أجور العمال", result.workersTotal)
            MoneyRow("مصاريف عليّ", result.expensesOnMe)
            MoneyRow("مواد من جيبي", result.materialsOnMe)
            MoneyRow("مصاريف على حساب سامر", result.expensesOnManzar)
            MoneyRow("مواد على حساب سامر", result.materialsOnManzar)
            // This row, and the two unpaid rows below, are hidden whenever isZeroMoney reports
            // zero.
            if (!isZeroMoney(result.materialsDirect)) {
                MoneyRow("مواد دفعها سامر مباشرة", result.materialsDirect)
            }
            MoneyRow("الدفعات المستلمة من سامر", result.received)
            // The divider is drawn only together with unpaidOnMe, so it appears only when that
            // amount is nonzero.
            if (!isZeroMoney(result.unpaidOnMe)) {
                SoftDivider()
                MoneyRow("باقي تدفعه أنت للمورد", result.unpaidOnMe)
            }
            if (!isZeroMoney(result.unpaidOnManzar)) {
                MoneyRow("باقي للمورد على حساب سامر", result.unpaidOnManzar)
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("كيف يُحسب؟", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // FORMULA_TEXT is fixed text and does not depend on this site's numbers.
        InfoCard(FORMULA_TEXT)
    }
}
