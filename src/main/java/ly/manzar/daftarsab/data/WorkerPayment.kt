package ly.manzar.daftarsab.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * دفعة تُعطى لعامل معيّن في موقع معيّن عن يوم معيّن.
 */
@Serializable
@Entity(tableName = "worker_payments")
data class WorkerPayment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "worker_id", index = true) val workerId: Long,
    val siteId: Long,
    val date: String,   // ISO (yyyy-MM-dd)
    val amount: Double,
    val note: String = "",
)
