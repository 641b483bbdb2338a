/*
 * Prints a receipt for one order with the printer settings current at call time.
 */
package com.example.printer

import android.content.Context

import androidx.compose.runtime.MutableState

internal fun printOrderResult(
    context: Context,
    order: RestaurantOrder,
    printerSettings: MutableState<PrinterSettings>
): Result<Unit> {
    // runCatching catches every Throwable, so callers must check the returned Result rather than
    // expect an exception.
    return runCatching {
        printOrderReceipt(
            context = context,
            settings = printerSettings.value,
            order = order
        )
    }
}
