/*
 * Room access to the material_orders table, with the same shape as the expense queries: a Flow
 * that re-emits on table changes, a one-shot read, writes, and deletion by id, by site or of every
 * row.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MaterialDao {
    @Query("SELECT * FROM material_orders ORDER BY date ASC, id ASC")
    fun observe(): Flow<List<MaterialOrder>>

    @Query("SELECT * FROM material_orders ORDER BY date ASC, id ASC")
    suspend fun all(): List<MaterialOrder>

    /**
     * With REPLACE, inserting an order whose id already exists deletes the old row and inserts the
     * new one; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(order: MaterialOrder): Long

    @Update
    suspend fun update(order: MaterialOrder)

    @Query("DELETE FROM material_orders WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM material_orders WHERE siteId = :siteId")
    suspend fun deleteBySite(siteId: Long)

    @Query("DELETE FROM material_orders")
    suspend fun deleteAll()
}
