/*
 * Identifies a network printer candidate by IP address and port.
 */
package com.example.printer

data class PrinterCandidate(
    val ipAddress: String,
    val port: Int
)
