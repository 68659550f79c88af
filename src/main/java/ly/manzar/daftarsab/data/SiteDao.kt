/*
 * Reads, adds, changes and deletes rows of the sites table, listing sites newest first by
 * createdAt.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SiteDao {
    /**
     * Re-emits the list each time the sites table changes, unlike the one-shot all.
     */
    @Query("SELECT * FROM sites ORDER BY createdAt DESC")
    fun observe(): Flow<List<Site>>

    @Query("SELECT * FROM sites ORDER BY createdAt DESC")
    suspend fun all(): List<Site>

    @Insert
    suspend fun insert(site: Site): Long

    @Update
    suspend fun update(site: Site)

    @Query("DELETE FROM sites WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM sites")
    suspend fun deleteAll()
}
