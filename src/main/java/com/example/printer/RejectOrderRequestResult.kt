/*
 * Marks the order MISSED on the server and passes REJECTED_STATUS_ID with the caller's reason
 * text; any error comes back as a failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun rejectOrderRequestResult(order: RestaurantOrder, reasonText: String, state: MutableState<TastyAuthSettings>): Result<Unit> = runCatching {
    updateOrderStatusOnServer(order, OrderStatus.MISSED, state.value, REJECTED_STATUS_ID, reasonText)
}
