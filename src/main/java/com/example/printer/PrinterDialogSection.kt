/*
 * The two sections of the printer dialog: built-in printers and network printers.
 */
package com.example.printer

enum class PrinterDialogSection {
    BUILT_IN,
    NETWORK
}
