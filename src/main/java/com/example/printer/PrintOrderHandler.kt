/*
 * Exposes order printing as a function object that takes a RestaurantOrder, with no logic of its
 * own.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PrintOrderHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val printerSettings: MutableState<PrinterSettings>
) : (RestaurantOrder) -> Unit {
    /**
     * Forwards the order and the captured objects to handlePrintOrder. printerSettings is a shared
     * holder, so its current value applies.
     */
    override fun invoke(order: RestaurantOrder) = handlePrintOrder(scope, snackbarHostState, context, printerSettings, order)
}
