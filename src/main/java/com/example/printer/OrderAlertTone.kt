/*
 * Describes one alert tone choice: its key, a display label and its resId.
 */
package com.example.printer

internal data class OrderAlertTone(
    val key: String,
    val label: String,
    val resId: Int
)
