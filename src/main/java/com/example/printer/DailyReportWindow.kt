/*
 * Holds a time span as start and end values in milliseconds.
 */
package com.example.printer

internal data class DailyReportWindow(
    val startMillis: Long,
    val endMillis: Long
)
