/*
 * Turns metric values and dates into Turkish display text using formatters built once for the
 * tr-TR locale; the two metric formatters differ only in how reps and seconds are spelled out.
 */
package com.pritalio.workout.ui

import com.pritalio.workout.shared.Metric
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Tüm tarih/sayı gösterimi tek locale üzerinden. */
val TurkishLocale: Locale = Locale.forLanguageTag("tr-TR")

/**
 * Up to two decimals with trailing zeros dropped: 1500 m gives 1,5 km and 1000 m gives 1 km.
 */
private val KmFormat = DecimalFormat("#,##0.##", DecimalFormatSymbols(TurkishLocale))

private val LongDate = DateTimeFormatter.ofPattern("d MMMM EEEE", TurkishLocale)
private val ShortDate = DateTimeFormatter.ofPattern("d MMM", TurkishLocale)
private val WeekDay = DateTimeFormatter.ofPattern("EEE", TurkishLocale)

/** Kısa gösterim ("25", "12 sn", "4:30", "1,5 km"). */
fun formatShort(metric: Metric, value: Long): String = when (metric) {
  Metric.REPS -> "$value"
  // 270 seconds becomes 4:30; minutes are never rolled into hours.
  Metric.SECONDS -> if (value < 60) "$value sn" else "%d:%02d".format(value / 60, value % 60)
  Metric.METERS -> "${KmFormat.format(value / 1000.0)} km"
}

/** Uzun gösterim ("25 tekrar", "1 sa 30 dk", "1,5 km"). */
fun formatLong(metric: Metric, value: Long): String = when (metric) {
  Metric.REPS -> "$value tekrar"
  Metric.SECONDS -> formatDuration(value)
  Metric.METERS -> "${KmFormat.format(value / 1000.0)} km"
}

private fun formatDuration(seconds: Long): String {
  val h = seconds / 3600
  val m = (seconds % 3600) / 60
  val s = seconds % 60
  return buildList {
    if (h > 0) add("$h sa")
    if (m > 0) add("$m dk")
    // Seconds appear when nonzero or when nothing else was added, so 0 gives 0 sn and 3600 gives 1
    // sa.
    if (s > 0 || (h == 0L && m == 0L)) add("$s sn")
  }.joinToString(" ")
}

fun longLabel(date: LocalDate): String = date.format(LongDate)

fun weekDayLabel(date: LocalDate): String = date.format(WeekDay)

/** Bugün / Dün / "15 Tem" — kompakt gösterim. */
fun relativeLabel(date: LocalDate, today: LocalDate = LocalDate.now()): String = when (date) {
  // Only today and yesterday get words; other dates use the short pattern.
  today -> "Bugün"
  today.minusDays(1) -> "Dün"
  else -> date.format(ShortDate)
}
