/*
 * Prints an order receipt with the settings currently held in state, returning any exception as a
 * failed Result; it runs on the caller's dispatcher.
 */
package com.example.printer

import android.content.Context
import androidx.compose.runtime.MutableState

internal fun printOrderReceiptResult(
    context: Context,
    order: RestaurantOrder,
    printerSettingsState: MutableState<PrinterSettings>
): Result<Unit> {
    return runCatching {
        printOrderReceipt(context, printerSettingsState.value, order)
    }
}
