/*
 * Prints an order receipt and turns any exception from printOrderReceipt into a failed Result
 * instead of letting it propagate.
 */
package com.example.printer

import android.content.Context
import androidx.compose.runtime.MutableState

private suspend fun Context.printResult(order: RestaurantOrder, printerSettings: MutableState<PrinterSettings>): Result<Unit> {
    return runCatching {
        printOrderReceipt(
            context = this,
            settings = printerSettings.value,
            order = order,
        )
    }
}
