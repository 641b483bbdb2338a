/*
 * Sends the order's reservation confirmation to the server using the current auth settings, and
 * returns any thrown error as a failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun acceptReservationServerResult(order: RestaurantOrder, state: MutableState<TastyAuthSettings>): Result<Unit> = runCatching {
    updateReservationConfirmationOnServer(order, state.value)
}
