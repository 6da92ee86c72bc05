/*
 * Wraps content in MaterialTheme with either the light or the dark color scheme below. darkTheme
 * defaults to the system setting, but a caller can pass either value.
 */
package pl.dordaro.mojrejestrpolowow.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun FishingLogTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme: ColorScheme = if (darkTheme) DarkColors else LightColors

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}

/**
 * Only the listed roles are set; all others keep lightColorScheme's default values. Background and
 * surface share one color.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF006B5A),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF9DF2DA),
    onPrimaryContainer = Color(0xFF002019),
    secondary = Color(0xFF4A635B),
    secondaryContainer = Color(0xFFCDE8DD),
    background = Color(0xFFF7FBF8),
    surface = Color(0xFFF7FBF8),
    surfaceVariant = Color(0xFFDBE5DF)
)

/**
 * Sets the same roles as LightColors. For example, onPrimaryContainer reuses the light
 * primaryContainer color, 0xFF9DF2DA.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF81D5BE),
    onPrimary = Color(0xFF00382E),
    primaryContainer = Color(0xFF005143),
    onPrimaryContainer = Color(0xFF9DF2DA),
    secondary = Color(0xFFB1CCC1),
    secondaryContainer = Color(0xFF334B43),
    background = Color(0xFF101513),
    surface = Color(0xFF101513),
    surfaceVariant = Color(0xFF3F4945)
)
