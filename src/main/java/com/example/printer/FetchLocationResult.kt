/*
 * Fetches the location with the current auth settings and returns failures as a Result instead of
 * throwing.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun fetchLocationResult(authSettings: MutableState<TastyAuthSettings>) =
    runCatching { fetchTastyIgniterLocation(authSettings.value) }
