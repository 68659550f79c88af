package ly.manzar.daftarsab.data

import kotlinx.serialization.Serializable

/**
 * دفعة تُعطى لعامل معيّن في موقع معيّن عن يوم معيّن.
 */
@Serializable
data class WorkerPayment(
    val id: Long = 0,
    val workerId: Long,
    val siteId: Long,
    val date: String,   // ISO (yyyy-MM-dd)
    val amount: Double,
    val note: String = "",
)
