/*
 * Supplies the app's Material 3 theme: one fixed dark colour scheme built from Color.kt's palette,
 * plus the Typography from Type.kt, applied to any content wrapped in PrinterTheme.
 */
package com.example.printer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Only a dark scheme is built, so the system light or dark setting has no effect; green and orange
 * fill the secondary and tertiary roles, so components using those slots show these status
 * colours.
 */
private val AppColorScheme = darkColorScheme(
    primary = PrimaryOrange,
    onPrimary = LightOnOrange,
    primaryContainer = DarkOrange,
    onPrimaryContainer = LightOnOrange,
    inversePrimary = DarkOrange,
    secondary = SuccessGreen,
    onSecondary = AppBlack,
    secondaryContainer = SuccessGreen,
    onSecondaryContainer = AppBlack,
    tertiary = WarningOrange,
    onTertiary = AppBlack,
    tertiaryContainer = WarningOrange,
    onTertiaryContainer = AppBlack,
    background = AppBlack,
    onBackground = AppText,
    surface = AppSurface,
    onSurface = AppText,
    surfaceVariant = AppSurfaceVariant,
    onSurfaceVariant = AppMutedText,
    error = ErrorRed,
    onError = LightOnOrange,
    errorContainer = ErrorRed,
    onErrorContainer = LightOnOrange,
    outline = BorderGray,
    outlineVariant = BorderGray
)

/**
 * Wrap a screen's root content in this so that MaterialTheme.colorScheme and typography lookups
 * inside it resolve to these values.
 */
@Composable
fun PrinterTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = Typography,
        content = content
    )
}
