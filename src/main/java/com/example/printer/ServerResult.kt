/*
 * Sends an order's acceptance and chosen time to the server, returning any thrown exception as a
 * failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal suspend fun serverResult(
    order: RestaurantOrder,
    choice: AcceptanceTimeChoice,
    authSettings: MutableState<TastyAuthSettings>,
): Result<Unit> = runCatching {
    updateOrderAcceptanceOnServer(order.accepted(choice), choice, authSettings.value)
}
