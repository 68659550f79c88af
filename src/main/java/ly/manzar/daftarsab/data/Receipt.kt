package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** A single receipt for a site. */
@Serializable
@Entity(tableName = "receipt")
data class Receipt(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val siteId: Long,
    val date: String,
    val amount: Double,
    val note: String = "",
)
