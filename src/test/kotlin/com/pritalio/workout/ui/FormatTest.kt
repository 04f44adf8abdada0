/*
 * Pins the Turkish text that the format helpers give for metric values and dates.
 */
package com.pritalio.workout.ui

import com.pritalio.workout.shared.Metric
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class FormatTest {
    @Test fun shortAndLongValuesAreTurkish() {
        assertEquals("45 sn", formatShort(Metric.SECONDS, 45))
        // Minutes are not carried into hours in the short form: 3725 s is 62 min 5 s, giving
        // "62:05".
        assertEquals("62:05", formatShort(Metric.SECONDS, 3725))
        assertEquals("1,5 km", formatShort(Metric.METERS, 1500))
        assertEquals("1,23 km", formatLong(Metric.METERS, 1234))
        assertEquals("25 tekrar", formatLong(Metric.REPS, 25))
        assertEquals("0 sn", formatLong(Metric.SECONDS, 0))
        // 3660 s is 1 h 1 min, and the zero seconds are left out.
        assertEquals("1 sa 1 dk", formatLong(Metric.SECONDS, 3660))
        assertEquals("1 dk 5 sn", formatLong(Metric.SECONDS, 65))
    }

    @Test fun datesAreTurkish() {
        // 15 July 2024 is a Monday.
        val day = LocalDate.of(2024, 7, 15)
        assertEquals("15 Temmuz Pazartesi", longLabel(day))
        assertEquals("Pzt", weekDayLabel(day))
        assertEquals("Bugün", relativeLabel(day, day))
        assertEquals("Dün", relativeLabel(day, day.plusDays(1)))
        // Two or more days before the reference date, the label falls back to day and short month.
        assertEquals("15 Tem", relativeLabel(day, day.plusDays(2)))
    }
}
