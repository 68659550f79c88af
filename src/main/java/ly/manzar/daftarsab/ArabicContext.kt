package ly.manzar.daftarsab

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Wraps [base] in an Arabic locale, which also lays views out right to left. */
fun arabicContext(base: Context): Context {
    val arabic = Locale("ar")
    val config = Configuration(base.resources.configuration)
    config.setLocale(arabic)
    config.setLayoutDirection(arabic)
    return base.createConfigurationContext(config)
}
