/*
 * Lists material kinds, serialized through kotlinx.serialization under lowercase names such as
 * ready_mix.
 */
package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MaterialType {
    @SerialName("iron") IRON,
    @SerialName("cement") CEMENT,
    @SerialName("ready_mix") READY_MIX,
    @SerialName("other") OTHER,
}
