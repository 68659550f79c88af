package ly.manzar.daftarsab.data

import kotlinx.coroutines.flow.Flow

/**
 * Personal expenses have no per-site or per-worker delete, unlike worker payments.
 */
interface PersonalDao {
    suspend fun insert(expense: PersonalExpense): Long

    fun observe(): Flow<List<PersonalExpense>>

    suspend fun all(): List<PersonalExpense>

    suspend fun deleteAll()

    suspend fun update(expense: PersonalExpense)

    suspend fun deleteById(id: Long)
}
