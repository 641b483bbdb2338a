/*
 * Yields a candidate for the port only when isTcpPortOpen reports it open, otherwise null.
 */
package com.example.printer

internal fun probePrinterCandidate(ipAddress: String, scanPort: Int): PrinterCandidate? =
    ipAddress.takeIf { isTcpPortOpen(it, scanPort) }?.let { PrinterCandidate(it, scanPort) }
