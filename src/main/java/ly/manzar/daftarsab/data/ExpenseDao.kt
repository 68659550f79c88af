/*
 * Room access to the expenses table: a Flow and a one-shot list in the same order, plus insert,
 * update and deletion by id, by site or of every row.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    /**
     * Date is text here, so rows sort by its characters; ascending id breaks ties between rows on
     * the same date.
     */
    @Query("SELECT * FROM expenses ORDER BY date ASC, id ASC")
    fun observe(): Flow<List<Expense>>

    @Query("SELECT * FROM expenses ORDER BY date ASC, id ASC")
    suspend fun all(): List<Expense>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(expense: Expense): Long

    @Update
    suspend fun update(expense: Expense)

    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM expenses WHERE siteId = :siteId")
    suspend fun deleteBySite(siteId: Long)

    @Query("DELETE FROM expenses")
    suspend fun deleteAll()
}
