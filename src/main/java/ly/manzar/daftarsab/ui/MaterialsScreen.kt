/*
 * Shows a site's material orders as a list and swaps in a form to create or edit one.
 * MaterialsScreen keeps two pieces of state, the order being edited and a creating flag. While
 * either is set, it renders MaterialForm instead of the list and gives it an onBack that clears
 * both. The form holds each field as remembered state seeded from the order, validates on save,
 * and passes typed values to LedgerViewModel.saveMaterial or deleteMaterial with onBack as the
 * completion callback. The list's total comes from bundle.settlement, not from summing orders
 * here.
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
import ly.manzar.daftarsab.data.LedgerSnapshot
import ly.manzar.daftarsab.data.MaterialOrder
import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.data.materialTitle
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.arabic
import ly.manzar.daftarsab.domain.defaultUnit
import ly.manzar.daftarsab.domain.todayIso
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.formatQuantity
import ly.manzar.daftarsab.domain.optionalAmount
import ly.manzar.daftarsab.domain.validateName

/** Material orders list with an add/edit form. */
@Composable
fun MaterialsScreen(
    bundle: SiteBundle,
    snapshot: LedgerSnapshot,
    vm: LedgerViewModel,
    onBack: () -> Unit,
) {
    // A non-null value opens the form prefilled with that order; null with creating false shows
    // the list.
    var editing by remember { mutableStateOf<MaterialOrder?>(null) }
    var creating by remember { mutableStateOf(false) }

    // The early return means the list is not composed at all while the form is open.
    if (creating || editing != null) {
        // While the form is composed, system back closes it to the list instead of reaching this
        // screen's own back handling.
        BackHandler { creating = false; editing = null }
        MaterialForm(
            bundle,
            snapshot,
            order = editing,
            model = vm,
            onBack = { creating = false; editing = null },
        )
        return
    }

    Page("طلب المواد", onBack, bundle.site.name) {
        MoneyHero("مجموع المواد", bundle.settlement.materialsTotal, "كل الطلبات")
        Spacer(Modifier.height(12.dp))
        BigButton("طلب جديد") { creating = true }
        Spacer(Modifier.height(12.dp))
        // The empty-state card replaces the list; the forEach below then draws nothing.
        if (bundle.materials.isEmpty()) {
            InfoCard(
                "لا طلبات مواد في هذا الموقع.\n" +
                    "حديد، إسمنت، خرسانة جاهزة، أو غيرها.",
            )
        }
        bundle.materials.forEach { order ->
            RecordCard(onClick = { editing = order }) {
                Text(materialTitle(order), color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(order.supplierName, color = muted, fontSize = 18.sp)
                Text(
                    "${formatQuantity(order.quantity)} ${order.unit} " +
                        " ·  ${formatMoney(order.price)}",
                    fontSize = 18.sp,
                )
                Text(formatArabicDate(order.date), color = muted, fontSize = 16.sp)
                // The ME charge gets clay colours, and MANZAR and DIRECT both get green.
                Tag(
                    order.charge.arabic(),
                    color = if (order.charge == MaterialCharge.ME) clay else green,
                    background = if (order.charge == MaterialCharge.ME) claySoft else greenSoft,
                )
                // UNPAID is red, and every other status is green.
                Tag(
                    order.status.arabic(),
                    color = if (order.status == PayStatus.UNPAID) red else green,
                    background = if (order.status == PayStatus.UNPAID) redSoft else greenSoft,
                )
                Text("اضغط للتعديل", color = muted, fontSize = 14.sp)
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
private fun MaterialForm(
    bundle: SiteBundle,
    snapshot: LedgerSnapshot,
    order: MaterialOrder?,
    model: LedgerViewModel,
    onBack: () -> Unit,
) {
    // A new order starts blank with IRON, IRON's default unit, today's date, charge ME and status
    // UNPAID; an existing order seeds every field from its saved values.
    var supplierName by remember { mutableStateOf(order?.supplierName ?: "") }
    var type by remember { mutableStateOf(order?.type ?: MaterialType.IRON) }
    var customType by remember { mutableStateOf(order?.customType ?: "") }
    // Numbers are kept as text so partial input can be typed; plainNumber turns the stored double
    // back into editable text.
    var quantity by remember { mutableStateOf(order?.quantity?.let(::plainNumber) ?: "") }
    var unit by remember { mutableStateOf(order?.unit ?: type.defaultUnit()) }
    // This starts true for an existing order, so changing its type keeps the saved unit.
    var unitEdited by remember { mutableStateOf(order != null) }
    var price by remember { mutableStateOf(order?.price?.let(::plainNumber) ?: "") }
    var date by remember { mutableStateOf(order?.date ?: todayIso()) }
    var charge by remember { mutableStateOf(order?.charge ?: MaterialCharge.ME) }
    var status by remember { mutableStateOf(order?.status ?: PayStatus.UNPAID) }
    var error by remember { mutableStateOf<String?>(null) }
    var confirm by remember { mutableStateOf(false) }
    // The busy state disables the save button and changes its label while the view model works.
    val busy by model.busy.collectAsState()

    // These values feed only the unit-price hint; the save step re-checks the raw text with
    // optionalAmount.
    val parsedQuantity = parseAmount(quantity)
    val totalPrice = parseAmount(price)

    Page(if (order == null) "طلب جديد" else "تعديل الطلب", onBack, bundle.site.name) {
        Label("اسم المورد")
        AppField(value = supplierName, onChange = { supplierName = it })
        // Tapping a saved supplier only copies its name into the free-text field above.
        if (snapshot.suppliers.isNotEmpty()) {
            Text("أو اختر مورداً محفوظاً", color = muted, fontSize = 16.sp)
            Spacer(Modifier.height(6.dp))
            snapshot.suppliers.forEach { s ->
                BigOutlineButton(s.name, fontSize = 18.sp) { supplierName = s.name }
                Spacer(Modifier.height(6.dp))
            }
        }

        Label("نوع المادة")
        ChoiceGrid(
            MaterialType.entries,
            type,
            label = { it.arabic() },
        ) {
            // For example, switching a new order from IRON to READY_MIX replaces the unit with
            // READY_MIX's default. Once the unit field has been typed in, later type changes leave
            // it alone.
            type = it
            // Follow the type's default unit until the user edits the unit.
            if (!unitEdited) unit = it.defaultUnit()
        }
        if (type == MaterialType.READY_MIX) {
            Text("الخرسانة الجاهزة تُقاس بالمتر المكعب.", color = muted, fontSize = 16.sp)
        }
        // customType is kept when another type is chosen and is still passed to saveMaterial.
        if (type == MaterialType.OTHER) {
            Label("اسم المادة")
            AppField(value = customType, onChange = { customType = it })
        }

        Label(if (type == MaterialType.READY_MIX) "الكمية (متر مكعب)" else "الكمية")
        AppField(value = quantity, onChange = { quantity = it }, keyboardType = KeyboardType.Decimal)
        Label("الوحدة")
        // Any keystroke, even one that clears the field, counts as a user edit of the unit.
        AppField(value = unit, onChange = { unitEdited = true; unit = it })
        Label("السعر الإجمالي (دينار)")
        AppField(value = price, onChange = { price = it }, keyboardType = KeyboardType.Decimal)
        // Both values must be positive, so there is no division by zero. For example, quantity 4
        // and price 1000 shows a unit price of 250.
        if (parsedQuantity != null && parsedQuantity > 0 && totalPrice != null && totalPrice > 0) {
            Text("سعر الوحدة: ${formatMoney(totalPrice / parsedQuantity)}", color = muted, fontSize = 16.sp)
        }
        DateField("التاريخ", date) { date = it }

        Label("من يدفع؟")
        ChoiceButton("من جيبي", charge == MaterialCharge.ME, onClick = { charge = MaterialCharge.ME }, color = clay)
        Spacer(Modifier.height(8.dp))
        ChoiceButton("على حساب رامز (أستردها)", charge == MaterialCharge.MANZAR, onClick = { charge = MaterialCharge.MANZAR })
        Spacer(Modifier.height(8.dp))
        ChoiceButton("رامز يدفع للمورد مباشرة", charge == MaterialCharge.DIRECT, onClick = { charge = MaterialCharge.DIRECT })
        Text(
            "اختر على حساب رامز فقط إذا ستطالب رامز بالمبلغ. " +
                "إذا دفع هو للمورد مباشرة فاختر الزر الثالث.",
            color = muted,
            fontSize = 16.sp,
        )

        Label("حالة الدفع للمورد")
        ChoiceButton("مدفوع", status == PayStatus.PAID, onClick = { status = PayStatus.PAID })
        Spacer(Modifier.height(8.dp))
        ChoiceButton("باقي للمورد", status == PayStatus.UNPAID, onClick = { status = PayStatus.UNPAID }, color = red)

        error?.let { Text(it, color = red, fontSize = 18.sp) }
        Spacer(Modifier.height(12.dp))
        BigButton(if (busy) "جاري الحفظ..." else "حفظ", enabled = !busy) {
            // Checks run in order (supplier name, then quantity, then price), and only the first
            // message found is shown.
            val validSupplier = validateName(supplierName, "اكتب اسم المورد")
            val validQuantity = optionalAmount(quantity)
            val validPrice = optionalAmount(price)
            // validateName returns its message or null, so a name problem wins over the amount
            // checks in the when.
            val problem = validSupplier
                ?: when {
                    validQuantity == null -> "اكتب الكمية بشكل صحيح"
                    validPrice == null -> "اكتب السعر أو 0"
                    else -> null
                }
            // A failed check stops the save, and nothing reaches the view model.
            if (problem != null) {
                error = problem
                return@BigButton
            }
            // existingId is null for a new order and the order's id for an edit. The view model
            // calls onDone.
            model.saveMaterial(
                existingId = order?.id,
                siteId = bundle.site.id,
                supplierName = supplierName,
                type = type,
                customType = customType,
                quantity = validQuantity ?: 0.0,
                unit = unit.ifBlank { type.defaultUnit() },
                price = validPrice ?: 0.0,
                date = date,
                charge = charge,
                status = status,
                onDone = onBack,
            )
        }
        // Delete is offered only when an existing order is open.
        if (order != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { confirm = true }
        }
    }

    // The dialog is composed after Page, so it appears over the form. confirm is reset before
    // deleteMaterial runs, and onBack is passed as its callback.
    if (confirm && order != null) {
        ConfirmDelete(
            body = "هل تريد حذف طلب المواد هذا؟",
            onConfirm = {
                confirm = false
                model.deleteMaterial(order.id, onBack)
            },
            onDismiss = { confirm = false },
        )
    }
}
