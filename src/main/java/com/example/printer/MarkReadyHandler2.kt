package com.example.printer

/**
 * Acts as a (RestaurantOrder) -> Unit callback that forwards every captured argument and the order
 * to handleMarkReady.
 */
class MarkReadyHandler2(
    private val context: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pendingReservationRejectOrder: androidx.compose.runtime.MutableState<com.example.printer.RestaurantOrder?>,
    private val finishedOrderKeys: androidx.compose.runtime.MutableState<Set<String>>,
    private val orders: androidx.compose.runtime.MutableState<List<com.example.printer.RestaurantOrder>>,
    private val authSettings: androidx.compose.runtime.MutableState<com.example.printer.TastyAuthSettings>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val serverReachable: androidx.compose.runtime.MutableState<Boolean>,
    private val appLanguage: androidx.compose.runtime.MutableState<com.example.printer.AppLanguage>
) : (RestaurantOrder) -> Unit {
    /**
     * Every field except context and scope is a MutableState holder, so no state value is copied
     * when the handler is built.
     */
    override fun invoke(order: RestaurantOrder) = handleMarkReady(context, scope, pendingReservationRejectOrder, finishedOrderKeys, orders, authSettings, snackbarHostState, serverReachable, appLanguage, order)
}
