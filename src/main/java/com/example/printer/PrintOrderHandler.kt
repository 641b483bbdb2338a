package com.example.printer

/**
 * Forwards each order to handlePrintOrder, with the order as the last argument.
 */
class PrintOrderHandler(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val context: android.content.Context,
    private val printerSettings: androidx.compose.runtime.MutableState<com.example.printer.PrinterSettings>
) : (RestaurantOrder) -> Unit {
    /**
     * printerSettings is passed as the holder, not its current value.
     */
    override fun invoke(it: RestaurantOrder) = handlePrintOrder(scope, snackbarHostState, context, printerSettings, it)
}
