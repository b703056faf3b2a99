/*
 * Defines a fixed palette of named colors and builds one light and one dark Material 3 color
 * scheme from it. The theme composable wraps content in MaterialTheme with one of those schemes
 * and the shared typography. It follows the system dark-mode setting unless the caller passes
 * darkTheme explicitly.
 */
package com.selvolor.camper.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colors are 32-bit ARGB literals; the leading FF makes each one fully opaque. They are public, so
 * screens can use them directly outside the scheme roles.
 */
val ForestDeep = Color(0xFF1B4332)
val ForestMid = Color(0xFF2D6A4F)
val ForestSoft = Color(0xFF40916C)
val SunGold = Color(0xFFF4A261)
val SunWarm = Color(0xFFE76F51)
val SandLight = Color(0xFFF7F3EB)
val Mist = Color(0xFFE9F5EE)
val NightSky = Color(0xFF0D1B16)
val NightPanel = Color(0xFF152820)
val AlignOk = Color(0xFF2DC653)
val AlignBad = Color(0xFFE63946)

/**
 * Any role not set here keeps the default value from lightColorScheme.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = ForestDeep,
    onPrimary = Color.White,
    primaryContainer = Mist,
    onPrimaryContainer = ForestDeep,
    secondary = SunGold,
    onSecondary = ForestDeep,
    secondaryContainer = Color(0xFFFFE8D1),
    onSecondaryContainer = Color(0xFF5C3A16),
    tertiary = ForestSoft,
    background = SandLight,
    onBackground = ForestDeep,
    surface = Color.White,
    onSurface = ForestDeep,
    surfaceVariant = Mist,
    onSurfaceVariant = ForestMid,
    error = AlignBad,
    onError = Color.White,
)

/**
 * error and onError match the light scheme, so the AlignBad red looks the same in both modes.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = ForestSoft,
    onPrimary = NightSky,
    primaryContainer = ForestDeep,
    onPrimaryContainer = Mist,
    secondary = SunGold,
    onSecondary = NightSky,
    secondaryContainer = Color(0xFF4A2F12),
    onSecondaryContainer = Color(0xFFFFE8D1),
    background = NightSky,
    onBackground = Mist,
    surface = NightPanel,
    onSurface = Mist,
    surfaceVariant = ForestDeep,
    onSurfaceVariant = Color(0xFFB7D4C4),
    error = AlignBad,
    onError = Color.White,
    tertiary = Color(0xFF74C69D),
)

/**
 * The darkTheme default reads the system setting during composition, so changing the system mode
 * recomposes with the other scheme.
 */
@Composable
fun SelvoLorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = SelvoLorTypography,
        content = content,
    )
}
