/*
 * Tests that each Route turns into a string and back unchanged, and that parse falls back to Home
 * on input it cannot read.
 */
package ly.manzar.daftarsab.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RouteTest {
    @Test
    fun everyRouteSurvivesEncodeAndParse() {
        listOf(
            Route.Home, Route.NewSite, Route.Suppliers, Route.Personal, Route.Backup, Route.Site(42),
            Route.EditSite(7), Route.Workers(3), Route.Expenses(4), Route.Receipts(5), Route.Materials(6), Route.Summary(8),
        ).forEach {
            assertEquals(it, Route.parse(it.encode()))
            assertFalse(it.encode().contains("|")) // AppRoot joins the stack with "|"
        }
    }

    @Test
    fun unknownOrBrokenRoutesFallBackHome() {
        // Missing or non-integer ids and unknown names all give Home.
        listOf("", "nowhere", "site", "site/x", "edit/", "summary/1.5").forEach { assertEquals(it, Route.Home, Route.parse(it)) }
        // Segments after the id are ignored.
        assertEquals(Route.Site(9), Route.parse("site/9/extra"))
    }
}
