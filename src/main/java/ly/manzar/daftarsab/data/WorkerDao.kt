/*
 * Room access for the workers table, with a live stream and a one-shot list, both ordered by
 * descending id, plus insert, update and delete calls.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkerDao {
    /**
     * Rows with larger generated ids come first.
     */
    @Query("SELECT * FROM workers ORDER BY id DESC")
    fun observe(): Flow<List<Worker>>

    @Query("SELECT * FROM workers ORDER BY id DESC")
    suspend fun all(): List<Worker>

    @Insert
    suspend fun insert(worker: Worker): Long

    @Update
    suspend fun update(worker: Worker)

    @Query("DELETE FROM workers WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes every worker of one site by filtering on the indexed siteId column declared on
     * Worker.
     */
    @Query("DELETE FROM workers WHERE siteId = :siteId")
    suspend fun deleteBySite(siteId: Long)

    @Query("DELETE FROM workers")
    suspend fun deleteAll()
}
