package pl.dordaro.mojrejestrpolowow.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Dates as the app shows and reads them, always in the phone's default time zone.
 */
object DateTimeUtils {
    private val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    private val fileFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
    private val monthNames = listOf(
        "Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec",
        "Lipiec", "Sierpień", "Wrzesień", "Październik", "Listopad", "Grudzień",
    )

    private fun zoned(millis: Long): ZonedDateTime = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())

    fun yearMonth(millis: Long): YearMonth = YearMonth.from(zoned(millis))

    fun monthLabel(year: Int, month: Int): String = "${monthNames[month - 1]} $year"

    fun formatDateTime(millis: Long): String = dateTimeFormatter.format(zoned(millis))

    fun formatDate(millis: Long): String = dateFormatter.format(zoned(millis))

    fun formatTime(millis: Long): String = timeFormatter.format(zoned(millis))

    fun formatDateRange(startMillis: Long?, endMillis: Long?): String = when {
        startMillis == null && endMillis == null -> "cały okres"
        endMillis == null -> "od ${formatDate(startMillis!!)}"
        startMillis == null -> "do ${formatDate(endMillis)}"
        else -> "${formatDate(startMillis)} – ${formatDate(endMillis)}"
    }

    fun fileTimestamp(): String = fileFormatter.format(LocalDateTime.now())

    /** First millisecond of a "yyyy-MM-dd" day; null for blank or invalid text. */
    fun parseDateStart(text: String): Long? = parseDate(text)?.let(::startOfDay)

    /** Last millisecond of a "yyyy-MM-dd" day; null for blank or invalid text. */
    fun parseDateEnd(text: String): Long? = parseDate(text)?.let { startOfDay(it.plusDays(1)) - 1 }

    /** A "yyyy-MM-dd" date with an "HH:mm" time; null when either does not parse. */
    fun parseDateTime(dateText: String, timeText: String): Long? {
        val date = parseDate(dateText) ?: return null
        val time = runCatching { LocalTime.parse(timeText.trim(), timeFormatter) }.getOrNull() ?: return null
        return date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    private fun parseDate(text: String): LocalDate? =
        runCatching { LocalDate.parse(text.trim()) }.getOrNull()

    private fun startOfDay(date: LocalDate): Long = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
