/*
 * Room access for the suppliers table, with a live name-sorted stream, a one-shot name-sorted
 * list, and insert, update and delete calls.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SupplierDao {
    /**
     * The Flow emits the whole sorted list again after each change to the suppliers table.
     */
    @Query("SELECT * FROM suppliers ORDER BY name")
    fun observe(): Flow<List<Supplier>>

    @Query("SELECT * FROM suppliers ORDER BY name")
    suspend fun all(): List<Supplier>

    /**
     * Returns the row id that Room generated.
     */
    @Insert
    suspend fun insert(supplier: Supplier): Long

    @Update
    suspend fun update(supplier: Supplier)

    @Query("DELETE FROM suppliers WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM suppliers")
    suspend fun deleteAll()
}
