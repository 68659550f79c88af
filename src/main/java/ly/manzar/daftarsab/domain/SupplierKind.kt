/*
 * Lists the serializable supplier kinds, each encoded under its lowercase SerialName.
 */
package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SupplierKind {
    /**
     * Serialization reads and writes these SerialName strings rather than the constant names, so
     * changing a string changes the encoded form.
     */
    @SerialName("blacksmith") BLACKSMITH,
    @SerialName("iron") IRON,
    @SerialName("mixer") MIXER,
    @SerialName("plant") PLANT,
    @SerialName("other") OTHER,
}
