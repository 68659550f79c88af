package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus

/** A material/supply order received for a site, from a supplier. */
@Serializable
@Entity(tableName = "material_orders")
data class MaterialOrder(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val siteId: Long,
    val supplierName: String,
    val type: MaterialType,
    /** Free-text material name when [type] is OTHER. */
    val customType: String = "",
    val quantity: Double = 0.0,
    val unit: String = "",
    val price: Double = 0.0,
    val date: String,
    val charge: MaterialCharge,
    val status: PayStatus,
)
