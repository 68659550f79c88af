package ly.manzar.daftarsab.domain

// Form checks. Each returns the Arabic message to show, or null when the input is valid; they
// accept only what BackupCodec accepts in a backup.

/** A site needs a name; area and price may be blank, else a number ≥ 0. */
fun validateSite(name: String, areaText: String, priceText: String): String? = when {
    name.isBlank() -> "اكتب اسم الموقع"
    optionalAmount(areaText) == null -> "اكتب المساحة بشكل صحيح"
    optionalAmount(priceText) == null -> "اكتب سعر المتر بشكل صحيح"
    else -> null
}

fun validateName(name: String, message: String): String? = if (name.isBlank()) message else null

/** An amount must be a number above zero. */
fun validatePositiveAmount(text: String): String? {
    val amount = parseAmount(text)
    return if (amount == null || amount <= 0) "اكتب مبلغاً أكبر من صفر" else null
}

/** 0.0 for a blank field, the number when it is ≥ 0, else null. */
fun optionalAmount(text: String): Double? =
    if (text.isBlank()) 0.0 else parseAmount(text)?.takeIf { it >= 0 }
