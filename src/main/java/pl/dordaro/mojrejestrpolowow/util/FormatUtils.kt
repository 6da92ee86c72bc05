/*
 * Coordinates keep a dot separator with five decimals, while other numbers use the Polish comma.
 */
package pl.dordaro.mojrejestrpolowow.util

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Numbers as the app shows them; each gives a plain text for null.
 */
object FormatUtils {
    private val polish = Locale.forLanguageTag("pl-PL")

    fun formatCoordinates(latitude: Double?, longitude: Double?): String =
        if (latitude == null || longitude == null) {
            "brak współrzędnych"
        } else {
            // Locale.US keeps the dot, so 52.1234567, 21.0 gives "52.12346, 21.00000".
            String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
        }

    fun formatAccuracy(meters: Float?): String = meters?.let { "±${it.roundToInt()} m" } ?: "dokładność nieznana"

    fun formatNumber(value: Double?, decimals: Int = 1): String =
        value?.let { String.format(polish, "%.${decimals}f", it) } ?: "—"
}
