/*
 * Room data-access interface for the worker_payments table, exposing WorkerPayment rows both as a
 * live Flow and as a one-shot list, each sorted by date and then id. Worker-level calls filter on
 * the worker_id column, while site-level calls filter on siteId.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao {
    /**
     * With REPLACE, inserting a payment whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(payment: WorkerPayment): Long

    @Query("SELECT * FROM worker_payments ORDER BY date ASC, id ASC")
    fun observe(): Flow<List<WorkerPayment>>

    @Query("SELECT * FROM worker_payments ORDER BY date ASC, id ASC")
    suspend fun all(): List<WorkerPayment>

    @Query("DELETE FROM worker_payments")
    suspend fun deleteAll()

    @Update
    suspend fun update(payment: WorkerPayment)

    @Query("DELETE FROM worker_payments WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM worker_payments WHERE worker_id = :workerId")
    suspend fun deleteByWorker(workerId: Long)

    /**
     * Reassigns every payment of the worker to the given site.
     */
    @Query("UPDATE worker_payments SET siteId = :siteId WHERE worker_id = :workerId")
    suspend fun moveWorker(workerId: Long, siteId: Long)

    @Query("DELETE FROM worker_payments WHERE siteId = :siteId")
    suspend fun deleteBySite(siteId: Long)
}
