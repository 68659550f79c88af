/*
 * Shows one site's workers with their payments and a running total, and hosts the forms that add,
 * rename or delete a worker and add, edit or delete a payment. WorkersScreen keeps a remembered
 * WorkerMode and swaps between the list and the two forms. List buttons set the mode, and each
 * form returns to the list through onDone or the system back. Every form reads the passed
 * SiteBundle as it stands. It hands saves and deletes to LedgerViewModel together with onDone, and
 * it disables saving while vm.busy is true.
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

import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.data.Worker
import ly.manzar.daftarsab.data.WorkerPayment
import ly.manzar.daftarsab.domain.formatArabicDate
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.isZeroMoney
import ly.manzar.daftarsab.domain.parseAmount
import ly.manzar.daftarsab.domain.plainNumber
import ly.manzar.daftarsab.domain.todayIso
import ly.manzar.daftarsab.domain.validateName
import ly.manzar.daftarsab.domain.validatePositiveAmount

@Composable
fun WorkersScreen(
    bundle: SiteBundle,
    vm: LedgerViewModel,
    onBack: () -> Unit
) {
    // The mode starts at List whenever WorkersScreen enters composition, so an open form is not
    // restored after the screen leaves and comes back.
    var mode by remember { mutableStateOf<WorkerMode>(WorkerMode.List) }
    when (val m = mode) {
        is WorkerMode.List -> WorkerList(bundle, onBack) { mode = it }
        is WorkerMode.Name -> {
            // The back handler is registered only while a form is shown, so system back closes the
            // form instead of leaving the screen. In list mode, back is left to outer handlers.
            BackHandler { mode = WorkerMode.List }
            WorkerNameForm(bundle, m.worker, vm) { mode = WorkerMode.List }
        }
        is WorkerMode.Payment -> {
            BackHandler { mode = WorkerMode.List }
            PaymentForm(bundle, m.payment, m.presetWorkerId, vm) { mode = WorkerMode.List }
        }
    }
}

@Composable
private fun WorkerList(
    bundle: SiteBundle,
    onBack: () -> Unit,
    go: (WorkerMode) -> Unit
) {
    // The total comes from the bundle's settlement rather than being summed here. A zero total
    // switches the label to the "no payments yet" wording.
    val total = bundle.settlement.workersTotal
    Page(title = "العمال", onBack = onBack, subtitle = bundle.site.name) {
        MoneyHero(
            caption = "ما دفعته للعمال",
            amount = total,
            label = if (isZeroMoney(total)) "لا دفعات بعد" else "من جيبك"
        )
        Spacer(Modifier.height(12.dp))
        // Name(null) opens the form in create mode, and Name(worker) edits that worker. For
        // payments, Payment(null, null) lets the form pick the worker, Payment(null, id) fixes the
        // worker, and Payment(p, id) edits p.
        BigButton(text = "عامل جديد", onClick = { go(WorkerMode.Name(null)) })
        Spacer(Modifier.height(8.dp))
        BigOutlineButton("دفعة جديدة", onClick = { go(WorkerMode.Payment(null, null)) })
        Spacer(Modifier.height(12.dp))

        if (bundle.workers.isEmpty()) {
            InfoCard("لم تسجّل عمالاً في هذا الموقع.")
        }

        bundle.workers.forEach { wb ->
            RecordCard {
                Text(wb.worker.name, color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(formatMoney(wb.total), color = green, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                wb.payments.forEach { p ->
                    Spacer(Modifier.height(6.dp))
                    // Each payment row is a button that opens that payment for editing, passing
                    // its worker's id as well.
                    BigOutlineButton(paymentLine(p), fontSize = 16.sp, onClick = {
                        go(WorkerMode.Payment(p, wb.worker.id))
                    })
                }
                Spacer(Modifier.height(6.dp))
                BigOutlineButton("دفعة لهذا العامل", onClick = {
                    go(WorkerMode.Payment(null, wb.worker.id))
                })
                Spacer(Modifier.height(6.dp))
                BigOutlineButton("تعديل الاسم", onClick = { go(WorkerMode.Name(wb.worker)) })
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Builds a row such as "date · amount · note". The separator and note are added only when the note
 * has non-blank text.
 */
private fun paymentLine(p: WorkerPayment): String {
    val note = if (p.note.isBlank()) "" else "  ·  ${p.note}"
    return "${formatArabicDate(p.date)}  ·  ${formatMoney(p.amount)}$note"
}

@Composable
private fun WorkerNameForm(
    bundle: SiteBundle,
    worker: Worker?,
    vm: LedgerViewModel,
    onDone: () -> Unit
) {
    // These initial values are used only on first composition. Later changes to worker do not
    // reset what the user has typed.
    var name by remember { mutableStateOf(worker?.name ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    var pendingDelete by remember { mutableStateOf(false) }
    val busy by vm.busy.collectAsState()

    Page(
        title = if (worker == null) "عامل جديد" else "تعديل العامل",
        onBack = onDone,
        subtitle = bundle.site.name
    ) {
        Label("اسم العامل")
        AppField(value = name, onChange = { name = it })
        // The error stays visible until a later save attempt. Typing does not clear it.
        if (error != null) Text(error!!, color = red, fontSize = 18.sp)
        Spacer(Modifier.height(12.dp))
        BigButton(
            text = if (busy) "جاري الحفظ..." else "حفظ",
            enabled = !busy,
            onClick = {
                val err = validateName(name, "اكتب اسم العامل")
                if (err != null) {
                    error = err
                } else {
                    // A null id is passed when there is no worker to edit. onDone goes to the view
                    // model, which decides when to call it.
                    vm.saveWorker(worker?.id, bundle.site.id, name, onDone)
                }
            }
        )
        if (worker != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { pendingDelete = true }
        }
    }
    // The dialog sits outside Page so it overlays the form. The worker null check lets worker.id
    // be read inside the lambda.
    if (pendingDelete && worker != null) {
        ConfirmDelete(
            body = "سيُحذف العامل وكل دفعاته.",
            onConfirm = { pendingDelete = false; vm.deleteWorker(worker.id, onDone) },
            onDismiss = { pendingDelete = false }
        )
    }
}

@Composable
private fun PaymentForm(
    bundle: SiteBundle,
    payment: WorkerPayment?,
    presetWorkerId: Long?,
    vm: LedgerViewModel,
    onDone: () -> Unit
) {
    // When editing, the payment's own worker wins over any preset id.
    val currentWorkerId = if (payment != null) payment.workerId else presetWorkerId
    // The result is null if no worker in the bundle has that id. In that case the free name field
    // is shown even when the worker is locked.
    val currentWorker = bundle.workers.firstOrNull { it.worker.id == currentWorkerId }?.worker
    var workerName by remember { mutableStateOf(currentWorker?.name ?: "") }
    var date by remember { mutableStateOf(payment?.date ?: todayIso()) }
    // The stored amount is turned back into plain editable text, and a new payment starts with an
    // empty field.
    var amount by remember { mutableStateOf(payment?.let { plainNumber(it.amount) } ?: "") }
    var note by remember { mutableStateOf(payment?.note ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    var pendingDelete by remember { mutableStateOf(false) }
    val busy by vm.busy.collectAsState()
    // The worker is locked when editing a payment or when the form was opened from a specific
    // worker's card.
    val workerLocked = payment != null || presetWorkerId != null

    Page(
        title = if (payment == null) "دفعة جديدة" else "تعديل الدفعة",
        onBack = onDone,
        subtitle = bundle.site.name
    ) {
        if (workerLocked && currentWorker != null) {
            Text("العامل: ${currentWorker.name}", color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        } else {
            Label("اسم العامل")
            AppField(value = workerName, onChange = { workerName = it })
            if (bundle.workers.isNotEmpty()) {
                Text("أو اختر عاملاً موجوداً", color = muted, fontSize = 16.sp)
                Spacer(Modifier.height(6.dp))
                bundle.workers.forEach { wb ->
                    BigOutlineButton(wb.worker.name, fontSize = 18.sp, onClick = { workerName = wb.worker.name })
                    Spacer(Modifier.height(6.dp))
                }
            }
        }

        DateField("التاريخ", date, { date = it })
        Label("المبلغ (دينار)")
        AppField(value = amount, onChange = { amount = it }, keyboardType = KeyboardType.Decimal)
        Label("ملاحظة")
        AppField(value = note, onChange = { note = it })
        if (error != null) Text(error!!, color = red, fontSize = 18.sp)
        Spacer(Modifier.height(12.dp))
        // Name validation is skipped when a found worker is locked. A name error takes priority
        // over an amount error through the elvis operator, so with both fields empty only the name
        // message is shown.
        BigButton(
            text = if (busy) "جاري الحفظ..." else "حفظ",
            enabled = !busy,
            onClick = {
                val amt = validatePositiveAmount(amount)
                val name = if (workerLocked && currentWorker != null) null
                    else validateName(workerName, "اكتب اسم العامل")
                val err = name ?: amt
                if (err == null) {
                    // Names are compared after trimming, so "  Ali " matches "Ali". If several
                    // workers share a name, the first one in the bundle is used.
                    val existing = bundle.workers.firstOrNull {
                        it.worker.name.trim() == workerName.trim()
                    }?.worker?.id
                    // The worker id is chosen in this order: the payment's worker, then the preset
                    // id, then a name match. A new worker name is sent only when all three give
                    // null.
                    val workerId = if (payment != null) payment.workerId
                    else presetWorkerId ?: existing
                    vm.savePayment(
                        existingId = payment?.id,
                        siteId = bundle.site.id,
                        workerId = workerId,
                        newWorkerName = if (workerId == null) workerName else null,
                        date = date,
                        amount = parseAmount(amount) ?: 0.0,
                        note = note,
                        onDone = onDone
                    )
                } else {
                    error = err
                }
            }
        )
        if (payment != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { pendingDelete = true }
        }
        // This hint appears only when the user is free to pick or type any worker.
        if (bundle.workers.isNotEmpty() && payment == null && presetWorkerId == null) {
            Text(
                "اضغط اسم العامل أعلاه لتعبئته، أو اكتب اسماً جديداً.",
                color = muted,
                fontSize = 16.sp
            )
        }
    }
    // It mirrors the worker form: the dialog closes first, and then the view model deletes the
    // payment and calls onDone.
    if (pendingDelete && payment != null) {
        ConfirmDelete(
            body = "هل تريد حذف هذه الدفعة؟",
            onConfirm = { pendingDelete = false; vm.deletePayment(payment.id, onDone) },
            onDismiss = { pendingDelete = false }
        )
    }
}
