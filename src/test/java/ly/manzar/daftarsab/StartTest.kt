package ly.manzar.daftarsab

import android.util.LayoutDirection
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensHomeInArabic() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("دفتر الصب").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("لا توجد مواقع بعد", substring = true).assertExists()
        assertEquals(LayoutDirection.RTL, compose.activity.resources.configuration.layoutDirection)
    }
}
