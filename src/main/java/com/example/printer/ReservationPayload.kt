/*
 * Holds one reservation as immutable values; table, location, duration and status may be null,
 * while date and time stay as plain strings.
 */
package com.example.printer

data class ReservationPayload(
    val reservationId: String,
    val tableId: Int?,
    val locationId: Int?,
    val guestNum: Int,
    val reserveDate: String,
    val reserveTime: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val telephone: String,
    val comment: String,
    val duration: Int?,
    val statusId: Int?,
)
