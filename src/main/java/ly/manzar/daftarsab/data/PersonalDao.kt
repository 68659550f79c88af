/*
 * Room access to personal_expense rows: REPLACE insert, a Flow and a snapshot list both ordered by
 * date then id, update, and deletion of one row or all.
 */
package ly.manzar.daftarsab.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PersonalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(expense: PersonalExpense): Long

    @Query("SELECT * FROM personal_expense ORDER BY date ASC, id ASC")
    fun observe(): Flow<List<PersonalExpense>>

    @Query("SELECT * FROM personal_expense ORDER BY date ASC, id ASC")
    suspend fun all(): List<PersonalExpense>

    @Query("DELETE FROM personal_expense")
    suspend fun deleteAll()

    @Update
    suspend fun update(expense: PersonalExpense)

    @Query("DELETE FROM personal_expense WHERE id = :id")
    suspend fun deleteById(id: Long)
}
