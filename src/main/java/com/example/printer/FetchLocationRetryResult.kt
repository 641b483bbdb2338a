/*
 * Runs the same location fetch as a private helper, with thrown exceptions caught into the
 * returned Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

private fun fetchLocationRetryResult(authSettings: MutableState<TastyAuthSettings>) =
    runCatching { fetchTastyIgniterLocation(authSettings.value) }
