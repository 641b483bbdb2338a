/*
 * Records on the server that an order was accepted with the chosen time, returning failures as a
 * Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun updateOrderAcceptanceResult(
    order: RestaurantOrder,
    choice: AcceptanceTimeChoice,
    authSettings: MutableState<TastyAuthSettings>
): Result<Unit> {
    return runCatching {
        // The server receives the order returned by accepted(choice), and the choice is also
        // passed on its own.
        updateOrderAcceptanceOnServer(
            order = order.accepted(choice),
            acceptance = choice,
            authSettings = authSettings.value
        )
    }
}
