/*
 * Reads and writes Room receipt rows: inserts replace on key clash, deletes go by id, site or all,
 * and reads list newest date first.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReceiptDao {

    /**
     * Returns the row id; an id of 0 gets a generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(receipt: Receipt): Long

    @Update
    suspend fun update(receipt: Receipt)

    @Query("DELETE FROM receipt WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Emits the whole list again after each receipt table change.
     */
    @Query("SELECT * FROM receipt ORDER BY date DESC")
    fun observe(): Flow<List<Receipt>>

    @Query("SELECT * FROM receipt ORDER BY date DESC")
    suspend fun all(): List<Receipt>

    @Query("DELETE FROM receipt WHERE siteId = :siteId")
    suspend fun deleteBySite(siteId: Long)

    @Query("DELETE FROM receipt")
    suspend fun deleteAll()
}
