/*
 * One selectable printer: connection type, provider id, display text, optional IP and port.
 */
package com.example.printer

data class InternalPrinterCandidate(
    val connectionType: PrinterConnectionType,
    val providerId: String,
    val label: String,
    val detail: String,
    val ipAddress: String = "",
    val port: Int = 0
)
