/*
 * Discovery results, keeping internal printers and network printers in separate lists.
 */
package com.example.printer

data class PrinterDiscoveryResult(
    val internalPrinters: List<InternalPrinterCandidate>,
    val networkPrinters: List<PrinterCandidate>
)
