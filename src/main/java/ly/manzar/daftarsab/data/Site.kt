/*
 * Holds one site record, stored as a row of the sites table and serializable with
 * kotlinx.serialization.
 */
package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ly.manzar.daftarsab.domain.DEFAULT_PRICE_PER_METER

/**
 * An id of 0 lets Room assign a new key on insert.
 */
@Serializable
@Entity(tableName = "sites")
data class Site(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val engineerName: String = "",
    val engineerPhone: String = "",
    val areaM2: Double = 0.0,
    val shapeNotes: String = "",
    val pricePerMeter: Double = DEFAULT_PRICE_PER_METER,
    val createdAt: Long = 0L
)
