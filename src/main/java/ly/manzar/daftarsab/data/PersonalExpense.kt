/*
 * Stores one personal expense as a Room row in personal_expense, also serializable; an id of 0
 * lets Room generate the key.
 */
package ly.manzar.daftarsab.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ly.manzar.daftarsab.domain.PersonalCategory

@Serializable
@Entity(tableName = "personal_expense")
data class PersonalExpense(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String,
    val amount: Double,
    val category: PersonalCategory,
    val note: String = "",
)
