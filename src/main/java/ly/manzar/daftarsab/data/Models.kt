package ly.manzar.daftarsab.data

import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.arabic

/** Arabic label for a material order: the free-text name when type is OTHER, otherwise the preset label. */
fun materialTitle(order: MaterialOrder): String =
    if (order.type == MaterialType.OTHER && order.customType.isNotBlank()) order.customType.trim()
    else order.type.arabic()

/** Arabic label for a supplier's kind: the free-text note when kind is OTHER, otherwise the preset label. */
fun supplierKindTitle(supplier: Supplier): String =
    if (supplier.kind == SupplierKind.OTHER && supplier.kindNote.isNotBlank()) supplier.kindNote.trim()
    else supplier.kind.arabic()
