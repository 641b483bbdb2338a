/*
 * Bundles server date, server time, display text and a status comment.
 */
package com.example.printer

internal data class AcceptanceTimeChoice(
    val serverDate: String,
    val serverTime: String,
    val displayReadyAt: String,
    val statusComment: String
)
