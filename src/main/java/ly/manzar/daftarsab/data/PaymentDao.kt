package ly.manzar.daftarsab.data

import kotlinx.coroutines.flow.Flow

/**
 * Worker payments: observe returns a Flow for ongoing reads, while all is a one-shot suspend read.
 */
interface PaymentDao {
    suspend fun insert(payment: WorkerPayment): Long

    fun observe(): Flow<List<WorkerPayment>>

    suspend fun all(): List<WorkerPayment>

    suspend fun deleteAll()

    suspend fun update(payment: WorkerPayment)

    suspend fun deleteById(id: Long)

    suspend fun deleteByWorker(workerId: Long)

    suspend fun deleteBySite(siteId: Long)
}
