/*
 * Maps each constant of the domain enums to an Arabic display label, and each material type to a
 * default quantity unit label. Every function is a `when` expression with no `else` branch, so
 * adding an enum constant stops compilation until a matching branch is added here.
 */
package ly.manzar.daftarsab.domain

/** الأسماء العربية للأنواع المعدودة. */

fun Who.arabic() = when (this) {
    Who.ME -> "عليّ"
    Who.MANZAR -> "على حساب سامر"
}

fun MaterialCharge.arabic() = when (this) {
    MaterialCharge.ME -> "من جيبي"
    MaterialCharge.MANZAR -> "على حساب سامر (أستردها)"
    MaterialCharge.DIRECT -> "سامر يدفع للمورد مباشرة"
}

fun PayStatus.arabic() = when (this) {
    PayStatus.PAID -> "مدفوع"
    PayStatus.UNPAID -> "باقي للمورد"
}

fun MaterialType.arabic() = when (this) {
    MaterialType.IRON -> "حديد"
    MaterialType.CEMENT -> "إسمنت"
    MaterialType.READY_MIX -> "خرسانة جاهزة"
    MaterialType.OTHER -> "أخرى"
}

/**
 * Gives only a unit label for display, with no conversion: CEMENT yields a bag unit, while
 * READY_MIX yields cubic metres.
 */
fun MaterialType.defaultUnit() = when (this) {
    MaterialType.IRON -> "طن"
    MaterialType.CEMENT -> "كيس"
    MaterialType.READY_MIX -> "متر مكعب"
    MaterialType.OTHER -> "قطعة"
}

fun SupplierKind.arabic() = when (this) {
    SupplierKind.BLACKSMITH -> "حداد"
    SupplierKind.IRON -> "مورد حديد"
    SupplierKind.MIXER -> "عجّان"
    SupplierKind.PLANT -> "مصنع خرسانة"
    SupplierKind.OTHER -> "أخرى"
}

fun PersonalCategory.arabic() = when (this) {
    PersonalCategory.GROCERIES -> "بقالة"
    PersonalCategory.FOOD -> "أكل وتوصيل"
    PersonalCategory.CAR -> "صيانة السيارة"
    PersonalCategory.BILLS -> "فواتير"
    PersonalCategory.OTHER -> "أخرى"
}
