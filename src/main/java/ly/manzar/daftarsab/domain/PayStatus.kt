/*
 * Two payment states, serialized as the strings paid and unpaid.
 */
package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PayStatus {
    @SerialName("paid") PAID,
    @SerialName("unpaid") UNPAID,
}
