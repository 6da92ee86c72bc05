/*
 * Checks DateTimeUtils in the system zone: day-start and day-end parsing of strict yyyy-MM-dd
 * input, year-month and Polish month labels, date-time formatting and parsing, and range text.
 */
package pl.dordaro.mojrejestrpolowow.util

import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateTimeUtilsTest {
    private val zone = ZoneId.systemDefault()

    @Test
    fun dateRulesOfTheStatsAndThePdfRange() {
        val dayStart = LocalDate.of(2024, 3, 9).atStartOfDay(zone).toInstant().toEpochMilli()
        val nextDayStart = LocalDate.of(2024, 3, 10).atStartOfDay(zone).toInstant().toEpochMilli()
        // Surrounding spaces are trimmed before parsing.
        assertEquals(dayStart, DateTimeUtils.parseDateStart(" 2024-03-09 "))
        // The end of a day is the next midnight minus 1 ms, so a range that ends on that day
        // includes 23:59:59.999.
        assertEquals(nextDayStart - 1, DateTimeUtils.parseDateEnd("2024-03-09"))
        // Blank text, unpadded parts, dotted order, the impossible February 30 and a word all give
        // null.
        listOf("", "   ", "2024-3-9", "09.03.2024", "2024-02-30", "jutro").forEach {
            assertNull(it, DateTimeUtils.parseDateStart(it))
            assertNull(it, DateTimeUtils.parseDateEnd(it))
        }

        // 21 h 45 min after midnight, in milliseconds.
        val evening = dayStart + (21 * 60 + 45) * 60_000L
        assertEquals(YearMonth.of(2024, 3), DateTimeUtils.yearMonth(evening))
        assertEquals("Marzec 2024", DateTimeUtils.monthLabel(2024, 3))
        assertEquals("2024-03-09 21:45", DateTimeUtils.formatDateTime(evening))
        assertEquals(evening, DateTimeUtils.parseDateTime("2024-03-09", "21:45"))
        assertNull(DateTimeUtils.parseDateTime("2024-03-09", "25:00"))
        assertEquals("cały okres", DateTimeUtils.formatDateRange(null, null))
        // Equal start and end days print as a one-day range.
        assertEquals("2024-03-09 – 2024-03-09", DateTimeUtils.formatDateRange(dayStart, nextDayStart - 1))
    }
}
