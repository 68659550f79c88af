/*
 * Checks that system back first closes an open form, then walks back screen by screen to home
 * without finishing the activity, and that a screen whose record is deleted under it shows a
 * not-found page that back can leave.
 */
package ly.manzar.daftarsab

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NavigationTest : AppFlow() {
    @Test
    fun backClosesTheOpenFormThenWalksTheStackToHome() {
        seedExampleSite()
        tap("فيلا الواحة")
        tap("العمال (1)")
        tap("عامل جديد")
        waitFor("اسم العامل")
        back()
        waitFor("دفعة جديدة")
        assertEquals(0, count("اسم العامل"))
        back()
        waitFor("رصيد هذا الموقع")
        back()
        waitFor("نسخة احتياطية")
        assertFalse(compose.activity.isFinishing)
    }

    @Test
    fun aRouteWhoseRecordIsGoneShowsNotFound() {
        val id = seedExampleSite()
        tap("فيلا الواحة")
        waitFor("رصيد هذا الموقع")
        seed { deleteSite(id) }
        waitFor("غير موجود")
        back()
        waitFor("نسخة احتياطية")
    }
}
