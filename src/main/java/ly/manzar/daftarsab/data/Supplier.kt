/*
 * Describes one supplier row in the Room suppliers table, also encodable with
 * kotlinx.serialization.
 */
package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ly.manzar.daftarsab.domain.SupplierKind

/**
 * Leaving id at 0 lets Room generate the key on insert.
 */
@Serializable
@Entity(tableName = "suppliers")
data class Supplier(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val kind: SupplierKind,
    val kindNote: String = "",
    val phone: String = "",
)
