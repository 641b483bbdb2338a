/*
 * Six ways to reach a printer; PrinterSettings defaults to NETWORK.
 */
package com.example.printer

enum class PrinterConnectionType {
    NETWORK,
    STAR_MC_PRINT3,
    INTERNAL_TCP,
    SUNMI,
    USB,
    BLUETOOTH
}
