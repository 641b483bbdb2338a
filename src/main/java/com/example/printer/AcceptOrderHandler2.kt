package com.example.printer

/**
 * Acts as a (RestaurantOrder) -> Unit callback. Each call forwards the captured arguments plus the
 * given order to handleAcceptOrder.
 */
class AcceptOrderHandler2(
    private val appOnline: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val alertHandle: androidx.compose.runtime.MutableState<com.example.printer.RepeatingOrderAlert?>,
    private val orders: androidx.compose.runtime.MutableState<List<com.example.printer.RestaurantOrder>>,
    private val appLanguage: androidx.compose.runtime.MutableState<com.example.printer.AppLanguage>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val authSettings: androidx.compose.runtime.MutableState<com.example.printer.TastyAuthSettings>,
    private val printerSettings: androidx.compose.runtime.MutableState<com.example.printer.PrinterSettings>,
    private val serverReachable: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingAcceptanceOrder: androidx.compose.runtime.MutableState<com.example.printer.RestaurantOrder?>
) : (RestaurantOrder) -> Unit {
    /**
     * appOnline is a plain Boolean fixed at construction, so a changed value needs a new handler.
     * The other state arguments are passed as holders, not values.
     */
    override fun invoke(it: RestaurantOrder) = handleAcceptOrder(appOnline, scope, context, alertHandle, orders, appLanguage, snackbarHostState, authSettings, printerSettings, serverReachable, pendingAcceptanceOrder, it)
}
