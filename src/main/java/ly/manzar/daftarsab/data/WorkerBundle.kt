package ly.manzar.daftarsab.data

import androidx.room.Embedded
import androidx.room.Relation
import ly.manzar.daftarsab.domain.roundMoney

/** عامل مع دفعاته. */
data class WorkerBundle(
    @Embedded val worker: Worker,
    @Relation(parentColumn = "id", entityColumn = "worker_id")
    val payments: List<WorkerPayment>,
) { val total: Double get() = roundMoney(payments.sumOf { it.amount }) }
