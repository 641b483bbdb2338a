/*
 * Makes the same availability fetch as a private helper, with exceptions caught into the returned
 * Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

private fun fetchAvailabilityRetryResult(
    authSettings: MutableState<TastyAuthSettings>,
    restaurantLocationId: MutableState<String>,
) = runCatching {
    fetchRestaurantAvailability(authSettings.value, restaurantLocationId.value)
}
