/*
 * Fetches the order feed using the current auth settings and reservations flag, and wraps any
 * exception in a Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun fetchOrderFeedResult(
    authSettings: MutableState<TastyAuthSettings>,
    reservationsEnabled: MutableState<Boolean>,
) = runCatching {
    fetchTastyIgniterOrderFeed(authSettings.value, reservationsEnabled.value)
}
