/*
 * Sends the order's reservation cancellation to the server, and returns any thrown error as a
 * failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun rejectReservationRequestResult(order: RestaurantOrder, state: MutableState<TastyAuthSettings>): Result<Unit> = runCatching {
    updateReservationCancellationOnServer(order, state.value)
}
