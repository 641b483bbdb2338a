/*
 * Reports the order as READY to the server, and returns any thrown error as a failure instead of
 * throwing it.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun handleMarkReadyResult(order: RestaurantOrder, state: MutableState<TastyAuthSettings>): Result<Unit> = runCatching {
    updateOrderStatusOnServer(order, OrderStatus.READY, state.value)
}
