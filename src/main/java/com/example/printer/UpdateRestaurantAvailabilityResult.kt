/*
 * Asks the server to open or close the restaurant for the configured location id, and returns the
 * resulting location or the caught error as a Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun updateRestaurantAvailabilityResult(
    nextOpen: Boolean,
    authSettings: MutableState<TastyAuthSettings>,
    restaurantLocationId: MutableState<String>
): Result<TastyLocation> {
    // Both state values are read once here, so later changes do not affect this request.
    return runCatching {
        updateRestaurantAvailabilityOnServer(
            authSettings = authSettings.value,
            nextOpen = nextOpen,
            configuredLocationId = restaurantLocationId.value
        )
    }
}
