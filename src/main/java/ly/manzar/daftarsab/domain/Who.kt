package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * من يتحمّل المصروف:
 *  • ME      → "عليّ"، من جيبي.
 *  • MANZAR  → على حساب الطرف الآخر، ويُسترد منه.
 */
@Serializable
enum class Who {
    @SerialName("me") ME,
    @SerialName("samer") MANZAR,
}
