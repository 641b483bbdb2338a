/*
 * Printer configuration; by default it prints one copy over NETWORK, with no extra feed, at 512
 * dots receipt width.
 */
package com.example.printer

data class PrinterSettings(
    val ipAddress: String,
    val port: Int,
    val copies: Int = 1,
    val connectionType: PrinterConnectionType = PrinterConnectionType.NETWORK,
    val internalProvider: String = "",
    val receiptFeedExtraDots: Int = 0,
    val receiptWidthDots: Int = 512
)
