/*
 * Sets the order's server status to MISSED using the current auth settings and missed-status id,
 * and returns a failed call as a Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun markMissedResult(
    order: RestaurantOrder,
    authSettings: MutableState<TastyAuthSettings>,
    missedStatusId: MutableState<Int>,
) = runCatching {
    updateOrderStatusOnServer(
        order,
        OrderStatus.MISSED,
        authSettings.value,
        missedStatusId.value,
    )
}
