/*
 * One opening-hours entry: a calendar day, opening and closing times, and a type.
 */
package com.example.printer

internal data class OpeningHour(
    val calendarDay: Int,
    val openingTime: String,
    val closingTime: String,
    val type: String
)
