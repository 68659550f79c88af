package ly.manzar.daftarsab.domain

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs

// Round a monetary value to 2 decimals (half-up), stripping floating-point noise.
fun roundMoney(value: Double): Double {
    // BigDecimal cannot hold NaN or infinity, so these become 0.0 instead of throwing.
    if (value.isNaN() || value.isInfinite()) return 0.0
    val r = try {
        // valueOf goes through the shortest decimal string, so 2.675 rounds to 2.68 rather than
        // 2.67.
        BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toDouble()
    } catch (e: NumberFormatException) {
        return 0.0
    }
    return if (r == 0.0) 0.0 else r // normalize -0.0
}

// True when the rounded value is effectively zero (sub-cent residue).
fun isZeroMoney(value: Double): Boolean = abs(roundMoney(value)) < 0.001

// Quantity/number display — NO currency. ASCII comma grouping, trim trailing zeros.
fun formatQuantity(value: Double): String {
    val r = roundMoney(value)
    // Grouping is applied to the absolute value and the sign is added back, e.g. -1234.5 gives
    // "-1,234.5".
    val neg = r < 0
    val a = abs(r)
    // Whole values drop decimals (1234.0 gives "1,234"). Otherwise "1,234.50" is trimmed to
    // "1,234.5".
    val s = if (abs(a - a.toLong()) < 0.001) {
        String.format(Locale.US, "%,d", a.toLong())
    } else {
        String.format(Locale.US, "%,.2f", a).trimEnd('0').trimEnd('.')
    }
    return if (neg) "-$s" else s
}

// Money display — formatQuantity + the Dinar suffix.
fun formatMoney(value: Double): String =
    "\u200E${formatQuantity(value)}\u200E \u062F\u064A\u0646\u0627\u0631"

/**
 * No grouping or currency, and no exponent form: 1234.5 gives "1234.5" and 1234.0 gives "1234".
 */
fun plainNumber(value: Double): String {
    val r = roundMoney(value)
    return if (abs(r - r.toLong()) < 0.001) r.toLong().toString()
    else BigDecimal.valueOf(r).stripTrailingZeros().toPlainString()
}

// Parses Western, Arabic-Indic, and Eastern Arabic-Indic digits, Arabic decimal/
// thousands separators, optional negative sign (- or U+2212), thousands groups,
// and duplicate-dot rejection. Returns null on garbage/empty/NaN/infinity.
fun parseAmount(raw: String): Double? {
    if (raw.isBlank()) return null
    val arabicIndic = '\u0660'..'\u0669'
    val easternArabicIndic = '\u06F0'..'\u06F9'
    val sb = StringBuilder()
    for (c in raw.trim()) {
        when {
            // Dropped so amounts pasted with grouping spaces or bidi marks still parse.
            c == ' ' || c == '\u00A0' || c == '\u200E' || c == '\u200F' -> {}
            c in arabicIndic -> sb.append('0' + (c - arabicIndic.first))
            c in easternArabicIndic -> sb.append('0' + (c - easternArabicIndic.first))
            c == '\u066C' -> sb.append(',')
            c == '\u066B' -> sb.append('.')
            else -> sb.append(c)
        }
    }
    var s = sb.toString()
    if (s.isEmpty()) return null
    // Only one leading sign is taken, so "--5" keeps a '-' and is rejected below.
    val neg = s.startsWith("-") || s.startsWith("\u2212")
    s = s.removePrefix("-").removePrefix("\u2212")

    // Treat commas as thousands separators when they form valid groups.
    val groupValid = Regex("""\d{1,3}(,\d{3})+(\.\d+)?""").matches(s)
    // "1,234.5" gives 1234.5, while "12,5" gives 12.5. "1,23,4" becomes "1.23.4" and is rejected.
    if (groupValid) s = s.replace(",", "") else s = s.replace(',', '.')

    // reject multiple dots or any non-numeric garbage
    if (s.count { it == '.' } > 1) return null
    if (s.any { !(it.isDigit() || it == '.') }) return null
    if (s.isEmpty() || s == ".") return null
    val v = s.toDoubleOrNull() ?: return null
    return if (neg) -v else v
}
