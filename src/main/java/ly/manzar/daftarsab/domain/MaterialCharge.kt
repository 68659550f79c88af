package ly.manzar.daftarsab.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * كيف تُحتسب فاتورة المورد:
 *  • ME      → "من جيبي".
 *  • MANZAR  → على حساب الطرف الآخر، ويُسترد منه.
 *  • DIRECT  → الطرف الآخر يدفع للمورد مباشرة.
 */
@Serializable
enum class MaterialCharge {
    @SerialName("me") ME,
    /**
     * Stored text differs from the constant name; changing it breaks reading saved data.
     */
    @SerialName("samer") MANZAR,
    @SerialName("direct") DIRECT,
}
