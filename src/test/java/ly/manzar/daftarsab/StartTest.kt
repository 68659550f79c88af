/*
 * Checks that the app opens on an empty home screen with its Arabic labels and that the activity's
 * configuration lays out right to left.
 */
package ly.manzar.daftarsab

import android.util.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppFlow() {
    @Test
    fun opensHomeInArabic() {
        waitFor("دفتر الصب")
        listOf("لا يوجد مبلغ معلّق على منزر", "موقع جديد", "الموردين", "مصاريفي", "نسخة احتياطية")
            .forEach { assertEquals(it, 1, count(it)) }
        assertEquals(1, count("لا توجد مواقع بعد", substring = true))
        assertEquals(LayoutDirection.RTL, compose.activity.resources.configuration.layoutDirection)
    }
}
