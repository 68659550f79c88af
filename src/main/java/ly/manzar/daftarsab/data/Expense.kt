package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ly.manzar.daftarsab.domain.Who

/** Expense recorded against a site. */
@Entity(tableName = "expenses")
@Serializable
data class Expense(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val siteId: Long,
    val date: String,
    val amount: Double,
    val note: String = "",
    val who: Who,
)
