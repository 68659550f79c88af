package ly.manzar.daftarsab.domain

/**
 * In-app navigation destinations, encoded to and parsed from strings.
 */
sealed interface Route {
    data object Home : Route
    data object NewSite : Route
    data object Suppliers : Route
    data object Personal : Route
    data object Backup : Route
    data class Site(val id: Long) : Route
    data class EditSite(val id: Long) : Route
    data class Workers(val id: Long) : Route
    data class Expenses(val id: Long) : Route
    data class Receipts(val id: Long) : Route
    data class Materials(val id: Long) : Route
    data class Summary(val id: Long) : Route

    /**
     * Each singleton becomes a bare key and each id route becomes "key/id", the shape parse splits
     * back apart, e.g. Workers(7) gives "workers/7", which parses back to Workers(7).
     */
    fun encode(): String = when (this) {
        Home -> "home"
        NewSite -> "new-site"
        Suppliers -> "suppliers"
        Personal -> "personal"
        Backup -> "backup"
        is Site -> "site/$id"
        is EditSite -> "edit/$id"
        is Workers -> "workers/$id"
        is Expenses -> "expenses/$id"
        is Receipts -> "receipts/$id"
        is Materials -> "materials/$id"
        is Summary -> "summary/$id"
    }

    companion object {
        /**
         * Unknown keys, and id routes with a missing or non-numeric id, fall back to Home; "home"
         * itself reaches Home only through the else branch.
         */
        fun parse(raw: String): Route {
            val parts = raw.split("/")
            // Only the second segment is read, so "site/5/x" yields Site(5), and singleton keys
            // ignore it, so "backup/3" yields Backup.
            val id = parts.getOrNull(1)?.toLongOrNull()
            // split always returns at least one element, so an empty string reaches else and gives
            // Home.
            return when (parts[0]) {
                "new-site" -> NewSite
                "suppliers" -> Suppliers
                "personal" -> Personal
                "backup" -> Backup
                "site" -> id?.let(::Site) ?: Home
                "edit" -> id?.let(::EditSite) ?: Home
                "workers" -> id?.let(::Workers) ?: Home
                "expenses" -> id?.let(::Expenses) ?: Home
                "receipts" -> id?.let(::Receipts) ?: Home
                "materials" -> id?.let(::Materials) ?: Home
                "summary" -> id?.let(::Summary) ?: Home
                else -> Home
            }
        }
    }
}
