package ly.manzar.daftarsab

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ly.manzar.daftarsab.data.BackupCodec
import ly.manzar.daftarsab.data.BackupFile
import ly.manzar.daftarsab.data.LedgerRepository
import ly.manzar.daftarsab.data.LedgerSnapshot
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drives MainActivity as a user would: taps on texts, typing into the n-th field on screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppFlow {
    /** Lifecycle keeps the first Application in a static factory; Robolectric makes one per test. */
    @get:Rule(order = 0) val freshApplication = object : ExternalResource() {
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java
            .getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
    }

    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    val repository: LedgerRepository get() = (compose.activity.application as DaftarApp).repository

    fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().size

    // Room and the view model deliver on the paused main looper, so each check lets it run first.
    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.waitForIdle(); count(text, substring) > 0 }

    fun waitGone(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.waitForIdle(); count(text, substring) == 0 }

    fun tap(text: String, index: Int = 0, substring: Boolean = false) {
        waitFor(text, substring)
        // The text's own node, so a tap on a card lands on its words rather than a button inside it.
        val node = compose.onAllNodesWithText(text, substring, useUnmergedTree = true)[index]
        runCatching { node.performScrollTo() } // a dialog has nothing to scroll
        node.performClick()
        compose.waitForIdle()
    }

    /** Saves a form and waits until it has closed. */
    fun save() {
        tap("حفظ")
        compose.waitUntil(10_000) { compose.waitForIdle(); count("حفظ") + count("جاري الحفظ...") == 0 }
    }

    /** Deletes the record open in a form, after confirming. */
    fun delete() {
        tap("حذف سجل")
        tap("حذف")
        waitGone("حذف سجل")
    }

    fun type(field: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[field].performScrollTo().performTextReplacement(text)
    }

    fun assertField(field: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[field].assert(hasText(text))
    }

    fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    fun <T> seed(block: suspend LedgerRepository.() -> T): T = runBlocking { repository.block() }

    fun snapshot(): LedgerSnapshot = runBlocking { repository.snapshot.first() }

    /** Every table, as the backup export reads them. */
    fun tables(): BackupFile = BackupCodec.decode(seed { exportJson() })

    fun startedActivity(): Intent {
        var intent: Intent? = null
        compose.waitUntil(10_000) { compose.waitForIdle(); intent = shadowOf(compose.activity).nextStartedActivity; intent != null }
        return intent!!
    }

    fun assertDialed(number: String) {
        val intent = startedActivity()
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:$number", intent.data.toString())
    }

    /** The amount as formatMoney writes it, for finding it on screen. */
    fun money(amount: String) = "\u200E$amount\u200E"
}

/** A site at 100 m² × 13 with the worked example of Settlement.kt: owed 550, net 150. */
fun AppFlow.seedExampleSite(name: String = "فيلا الواحة", phone: String = "091-234 5678"): Long = seed {
    saveSite(null, name, "م. خالد", phone, 100.0, "", 13.0, null)
    val id = snapshot.first().sites.first { it.site.name == name }.site.id
    val today = ly.manzar.daftarsab.domain.todayIso()
    savePayment(null, id, null, "سالم", today, 300.0, "")
    saveExpense(null, id, today, 20.0, "ماء", ly.manzar.daftarsab.domain.Who.ME)
    saveExpense(null, id, today, 50.0, "غداء", ly.manzar.daftarsab.domain.Who.MANZAR)
    saveReceipt(null, id, today, 1000.0, "")
    saveMaterial(null, id, "مصنع النور", ly.manzar.daftarsab.domain.MaterialType.CEMENT, "", 10.0, "كيس", 80.0, today,
        ly.manzar.daftarsab.domain.MaterialCharge.ME, ly.manzar.daftarsab.domain.PayStatus.PAID)
    saveMaterial(null, id, "الحداد", ly.manzar.daftarsab.domain.MaterialType.IRON, "", 1.0, "طن", 200.0, today,
        ly.manzar.daftarsab.domain.MaterialCharge.MANZAR, ly.manzar.daftarsab.domain.PayStatus.UNPAID)
    id
}
