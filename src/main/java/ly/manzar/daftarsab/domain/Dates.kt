package ly.manzar.daftarsab.domain

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset

/**
 * Order must run January to December, because lookups index by monthValue - 1; for example, month
 * 7 gives the seventh entry.
 */
private val MONTHS_AR = listOf(
    "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
    "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر",
)

/** تاريخ اليوم بصيغة ISO (yyyy-MM-dd) حسب المنطقة الزمنية للجهاز. */
fun todayIso(): String = LocalDate.now().toString()

/** الشهر الحالي بصيغة ISO (yyyy-MM). */
fun currentMonth(): String = YearMonth.now().toString()

/** يزيح شهر (yyyy-MM) بعدد أشهر موجب/سالب. */
fun shiftMonth(month: String, delta: Int): String =
    YearMonth.parse(month).plusMonths(delta.toLong()).toString()

/** يعرض التاريخ بصيغة "20 يوليو 2026". */
fun formatArabicDate(iso: String): String {
    // Text that is not a valid ISO date is shown as given instead of throwing.
    val d = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    return "${d.dayOfMonth} ${MONTHS_AR[d.monthValue - 1]} ${d.year}"
}

/** يعرض شهر (yyyy-MM) بصيغة "يوليو 2026". */
fun formatArabicMonth(month: String): String {
    // An invalid month string is likewise returned unchanged.
    val ym = runCatching { YearMonth.parse(month) }.getOrNull() ?: return month
    return "${MONTHS_AR[ym.monthValue - 1]} ${ym.year}"
}

/** يحوّل تاريخ ISO إلى منتصف ليل UTC بالميلي ثانية. */
fun isoToUtcMillis(iso: String): Long =
    LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/** يحوّل ميلي ثانية إلى تاريخ ISO مستقل عن المنطقة الزمنية. */
fun millisToIso(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
