/*
 * Defines a light and a dark Material 3 color scheme and a typography, and WorkoutTheme wraps
 * content in MaterialTheme with them. Both schemes use Accent as their secondary color.
 * WorkoutTheme picks the scheme from the system dark-mode setting, and composables inside it read
 * colors and text styles through MaterialTheme.colorScheme and MaterialTheme.typography.
 */
package com.pritalio.workout.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The accent shared by the light and dark color schemes.
 */
val Accent = Color(0xFFFF5A1F)

/**
 * Any color role not named here keeps the lightColorScheme default. Secondary is Accent with white
 * content on top of it, and surface matches background.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF111111),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEDEDED),
    onPrimaryContainer = Color(0xFF111111),
    secondary = Accent,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE6DC),
    onSecondaryContainer = Color(0xFF5A1A00),
    background = Color(0xFFFAFAFA),
    onBackground = Color(0xFF111111),
    surface = Color(0xFFFAFAFA),
    onSurface = Color(0xFF111111),
    surfaceVariant = Color(0xFFF0F0F0),
    onSurfaceVariant = Color(0xFF6E6E6E),
    outline = Color(0xFFD6D6D6),
    outlineVariant = Color(0xFFEAEAEA),
    error = Color(0xFFD93025),
    surfaceContainer = Color(0xFFF3F3F3),
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color(0xFFEDEDED),
    surfaceContainerLow = Color(0xFFF6F6F6),
    surfaceContainerLowest = Color.White,
)

/**
 * Sets the same 22 roles as LightColors, so no role is overridden in one mode while left at its
 * default in the other. Secondary stays Accent in both modes.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFF2F2F2),
    onPrimary = Color(0xFF111111),
    primaryContainer = Color(0xFF262626),
    onPrimaryContainer = Color(0xFFF2F2F2),
    secondary = Accent,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF3A1A0D),
    onSecondaryContainer = Color(0xFFFFD2BF),
    background = Color(0xFF0E0E0E),
    onBackground = Color(0xFFF2F2F2),
    surface = Color(0xFF0E0E0E),
    onSurface = Color(0xFFF2F2F2),
    surfaceVariant = Color(0xFF1E1E1E),
    onSurfaceVariant = Color(0xFF8F8F8F),
    outline = Color(0xFF3A3A3A),
    outlineVariant = Color(0xFF262626),
    error = Color(0xFFFF6B5E),
    surfaceContainer = Color(0xFF171717),
    surfaceContainerHigh = Color(0xFF1C1C1C),
    surfaceContainerHighest = Color(0xFF242424),
    surfaceContainerLow = Color(0xFF141414),
    surfaceContainerLowest = Color(0xFF161616),
)

/**
 * Starts from the default Typography and replaces only seven styles, so every other style keeps
 * the Material default. The negative letterSpacing tightens large text: -1.sp on displaySmall and
 * -0.5.sp on headlineLarge and headlineMedium.
 */
private val AppTypography = Typography().let { base ->
    base.copy(
        displaySmall = base.displaySmall.copy(fontWeight = FontWeight.Bold, letterSpacing = (-1).sp),
        headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp),
        headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp),
        headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
        titleLarge = base.titleLarge.copy(fontWeight = FontWeight.SemiBold),
        titleMedium = base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        labelLarge = base.labelLarge.copy(fontWeight = FontWeight.SemiBold),
    )
}

@Composable
fun WorkoutTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read on each composition, so recomposing WorkoutTheme after the
    // system setting changes swaps the scheme.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = AppTypography,
        content = content,
    )
}
