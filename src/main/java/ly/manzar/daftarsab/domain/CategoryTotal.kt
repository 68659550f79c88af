package ly.manzar.daftarsab.domain

/** مجموع المصاريف الشخصية لفئة واحدة. */
data class CategoryTotal(
    val category: PersonalCategory,
    val total: Double,
)
