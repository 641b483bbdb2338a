/*
 * Prints the order's receipt with the printer settings held in state when the call starts, and
 * wraps any error in a failed Result.
 */
package com.example.printer

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun handlePrintOrderResult(context: Context, order: RestaurantOrder, state: MutableState<PrinterSettings>): Result<Unit> = runCatching {
    printOrderReceipt(context, state.value, order)
}
