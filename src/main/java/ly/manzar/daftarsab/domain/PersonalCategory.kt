/*
 * Personal spending categories; summarizePersonal walks them in this declaration order, so
 * reordering changes summary order.
 */
package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PersonalCategory {
    @SerialName("groceries") GROCERIES,
    @SerialName("food") FOOD,
    @SerialName("car") CAR,
    @SerialName("bills") BILLS,
    @SerialName("other") OTHER,
}
