/*
 * Tests the money helpers that parse typed amounts, round to the cent, and format numbers for
 * display.
 */
package ly.manzar.daftarsab.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MoneyTest {
    @Test
    fun parseAmountReadsArabicDigitsSeparatorsAndGroups() {
        // Covers both Arabic digit sets, the Arabic decimal and group marks, a comma read as
        // decimal when it cannot be a group, spaced groups, surrounding direction marks and the
        // Unicode minus sign.
        mapOf(
            "١٢٣" to 123.0, "۱۲۳" to 123.0, "١٢٫٥" to 12.5, "1٬234" to 1234.0,
            "1,234.5" to 1234.5, "12,5" to 12.5, " 1 000 " to 1000.0, "\u200E50\u200E" to 50.0,
            "-5" to -5.0, "\u22125" to -5.0, "0.75" to 0.75,
        ).forEach { (raw, value) -> assertEquals(raw, value, parseAmount(raw)!!, 0.0) }
    }

    @Test
    fun parseAmountRejectsWhatIsNotOneNumber() {
        // Bad grouping, signs in the wrong place, a lone point, NaN, Infinity and exponent
        // notation all yield null.
        listOf("", "  ", "abc", "1.2.3", "1,23,4", "--5", ".", "5-", "NaN", "Infinity", "1e5")
            .forEach { assertNull(it, parseAmount(it)) }
    }

    @Test
    fun roundMoneyRoundsHalfUpAndClearsNoise() {
        // 2.675 is stored slightly below its decimal value, so this checks that rounding goes half
        // up on the decimal value.
        assertEquals(2.68, roundMoney(2.675), 0.0)
        assertEquals(0.3, roundMoney(0.1 + 0.2), 0.0)
        assertEquals(-1.01, roundMoney(-1.005), 0.0)
        // 1 divided by the result is positive infinity only when the zero is +0.0, so this proves
        // the sign is dropped.
        assertEquals(Double.POSITIVE_INFINITY, 1 / roundMoney(-0.001), 0.0) // no -0.0
        assertEquals(listOf(0.0, 0.0), listOf(roundMoney(Double.NaN), roundMoney(Double.NEGATIVE_INFINITY)))
    }

    @Test
    fun numbersAreGroupedAndTrimmed() {
        assertEquals(
            listOf("1,234", "1,234.5", "-1,234.5", "0.13", "0"),
            listOf(1234.0, 1234.5, -1234.5, 0.125, 0.0).map(::formatQuantity),
        )
        // Money wraps the grouped number in left-to-right marks and appends the currency word.
        assertEquals("\u200E1,500\u200E دينار", formatMoney(1500.0))
        assertEquals(listOf("1234.5", "13", "10000000"), listOf(1234.5, 13.0, 1e7).map(::plainNumber))
    }
}
