/*
 * Shows the supplier list from a ledger snapshot and swaps in an add-or-edit form when the user
 * taps a new or existing supplier. The list and the form share two local state flags, `creating`
 * and `editing`, and clearing both returns to the list. Saving and deleting go through the view
 * model, which gets the form's `onBack` to run once it finishes. Its `busy` flow disables the save
 * button.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.data.LedgerSnapshot
import ly.manzar.daftarsab.data.Supplier
import ly.manzar.daftarsab.data.supplierKindTitle
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.arabic
import ly.manzar.daftarsab.domain.validateName

@Composable
fun SuppliersScreen(
    snapshot: LedgerSnapshot,
    vm: LedgerViewModel,
    onBack: () -> Unit,
) {
    // Holds the supplier being edited. Null together with `creating == false` means the list is
    // shown.
    var editing by remember { mutableStateOf<Supplier?>(null) }
    var creating by remember { mutableStateOf(false) }

    // While either flag is set, the form takes the whole screen and the early return skips the
    // list.
    if (creating || editing != null) {
        // Captures the system back press so that it returns to the list instead of leaving the
        // screen.
        BackHandler {
            creating = false
            editing = null
        }
        // The same reset is passed as the form's `onBack`, so a finished save or delete also
        // returns to the list.
        SupplierForm(editing, vm) {
            creating = false
            editing = null
        }
        return
    }

    // Read here in composable scope, because the click lambda that calls `dial` cannot read a
    // CompositionLocal itself.
    val context = LocalContext.current
    Page("الموردين", onBack) {
        BigButton("مورد جديد") { creating = true }
        Spacer(Modifier.height(12.dp))

        if (snapshot.suppliers.isEmpty()) {
            InfoCard("لم تضف موردين بعد.\nمثال: الحداد، مورد الحديد، العجّان، مصنع الخرسانة.")
        }

        // Tapping a card puts that supplier into `editing`, which opens the form pre-filled with
        // its values.
        snapshot.suppliers.forEach { supplier ->
            RecordCard(onClick = { editing = supplier }) {
                Text(supplier.name, color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(supplierKindTitle(supplier), color = muted, fontSize = 18.sp)
                // The call button appears only when a phone number is present.
                if (supplier.phone.isNotBlank()) {
                    BigOutlineButton("اتصال", fontSize = 18.sp) {
                        dial(context, supplier.phone)
                    }
                }
                Text("اضغط للتعديل", color = muted, fontSize = 14.sp)
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
private fun SupplierForm(
    supplier: Supplier?,
    vm: LedgerViewModel,
    onBack: () -> Unit,
) {
    // The fields are seeded once from the supplier, or left empty for a new one. A new supplier
    // starts as `BLACKSMITH`.
    var name by remember { mutableStateOf(supplier?.name ?: "") }
    var kind by remember { mutableStateOf(supplier?.kind ?: SupplierKind.BLACKSMITH) }
    var kindNote by remember { mutableStateOf(supplier?.kindNote ?: "") }
    var phone by remember { mutableStateOf(supplier?.phone ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    val busy by vm.busy.collectAsState()

    Page(if (supplier == null) "مورد جديد" else "تعديل المورد", onBack) {
        Label("اسم المورد")
        AppField(name, { name = it })

        Label("النوع")
        ChoiceGrid(items = SupplierKind.entries, selected = kind, label = SupplierKind::arabic, onSelect = { kind = it })

        // The note field is shown only for `OTHER`. However, `kindNote` is passed to
        // `saveSupplier` whatever the chosen kind is.
        if (kind == SupplierKind.OTHER) {
            Label("وصف النوع")
            AppField(kindNote, { kindNote = it })
        }

        Label("رقم الهاتف")
        AppField(phone, { phone = it }, keyboardType = KeyboardType.Phone)

        error?.let { Text(it, color = red, fontSize = 18.sp) }
        Spacer(Modifier.height(12.dp))
        BigButton(
            text = if (busy) "جاري الحفظ..." else "حفظ",
            enabled = !busy,
        ) {
            // `validateName` returns an error message, or null when the name is valid. A message
            // is shown and the save is skipped.
            validateName(name, "اكتب اسم المورد")?.let {
                error = it
                return@BigButton
            }
            // A null id means a new supplier, and `onBack` is the callback the view model runs
            // when the save completes.
            vm.saveSupplier(supplier?.id, name, kind, kindNote, phone, onBack)
        }

        if (supplier != null) {
            Spacer(Modifier.height(8.dp))
            DeleteTextButton { confirmDelete = true }
        }
    }

    // Drawn after `Page` so the dialog sits over the form. The delete path exists only for
    // existing suppliers.
    if (confirmDelete && supplier != null) {
        ConfirmDelete(
            body = "هل تريد حذف هذا المورد؟ الطلبات القديمة تبقى بأسمائها.",
            onConfirm = {
                confirmDelete = false
                vm.deleteSupplier(supplier.id, onBack)
            },
            onDismiss = { confirmDelete = false },
        )
    }
}
