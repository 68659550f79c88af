/*
 * Room type converters that save each domain enum as its constant name and read it back with
 * valueOf. There is one from/to pair per enum type that entity fields use, and Room applies them
 * on every write and read of those columns.
 */
package ly.manzar.daftarsab.data

import androidx.room.TypeConverter
import ly.manzar.daftarsab.domain.MaterialCharge
import ly.manzar.daftarsab.domain.MaterialType
import ly.manzar.daftarsab.domain.PayStatus
import ly.manzar.daftarsab.domain.PersonalCategory
import ly.manzar.daftarsab.domain.SupplierKind
import ly.manzar.daftarsab.domain.Who

/** Stores domain enums as their names in the local database. */
class Converters {
    @TypeConverter fun fromWho(value: Who): String = value.name
    /**
     * valueOf throws IllegalArgumentException when the stored text matches no constant, so
     * renaming or removing a Who constant makes older rows fail to load.
     */
    @TypeConverter fun toWho(value: String): Who = Who.valueOf(value)

    @TypeConverter fun fromCharge(value: MaterialCharge): String = value.name
    @TypeConverter fun toCharge(value: String): MaterialCharge = MaterialCharge.valueOf(value)

    @TypeConverter fun fromStatus(value: PayStatus): String = value.name
    /**
     * The same exact, case-sensitive name match applies to every to-converter in this class.
     */
    @TypeConverter fun toStatus(value: String): PayStatus = PayStatus.valueOf(value)

    // The ledger enums, stored by name.
    @TypeConverter fun fromMaterialType(value: MaterialType): String = value.name
    @TypeConverter fun toMaterialType(value: String): MaterialType = MaterialType.valueOf(value)

    @TypeConverter fun fromSupplierKind(value: SupplierKind): String = value.name
    @TypeConverter fun toSupplierKind(value: String): SupplierKind = SupplierKind.valueOf(value)

    @TypeConverter fun fromCategory(value: PersonalCategory): String = value.name
    @TypeConverter fun toCategory(value: String): PersonalCategory = PersonalCategory.valueOf(value)
}
