/*
 * Calls the restaurant availability fetch with the current auth settings and location id, and
 * returns any thrown exception as a failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun fetchAvailabilityResult(
    authSettings: MutableState<TastyAuthSettings>,
    restaurantLocationId: MutableState<String>,
) = runCatching {
    fetchRestaurantAvailability(
        authSettings.value,
        restaurantLocationId.value,
    )
}
