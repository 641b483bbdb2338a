/*
 * Defines the app's fixed colour constants, each fully opaque (alpha FF), which Theme.kt maps into
 * its single dark Material colour scheme.
 */
package com.example.printer.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryOrange = Color(0xFFFC4001)
val DarkOrange = Color(0xFFC2410C)
val AppBlack = Color(0xFF09090B)
val AppSurface = Color(0xFF111113)
val AppSurfaceVariant = Color(0xFF1F1F23)
val AppText = Color(0xFFF9FAFB)
val AppMutedText = Color(0xFFD4D4D8)
val BorderGray = Color(0xFF3F3F46)
val SuccessGreen = Color(0xFF22C55E)
val WarningOrange = Color(0xFFF97316)
val ErrorRed = Color(0xFFEF4444)
/**
 * Pure white; the scheme uses it as the on-colour for the orange primary and red error roles.
 */
val LightOnOrange = Color(0xFFFFFFFF)
