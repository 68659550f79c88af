package ly.manzar.daftarsab.data

/** Three lists (materials, suppliers, personal) kept together. */
internal data class DirectoryHalf(
    val materials: List<MaterialOrder>,
    val suppliers: List<Supplier>,
    val personal: List<PersonalExpense>,
)
