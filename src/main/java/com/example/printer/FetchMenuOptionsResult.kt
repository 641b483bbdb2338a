/*
 * Reads the auth settings when called, fetches menu options, and returns any exception as a failed
 * Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun fetchMenuOptionsResult(
    authSettings: MutableState<TastyAuthSettings>
): Result<List<MenuOptionItem>> {
    return runCatching {
        fetchTastyIgniterMenuOptions(authSettings.value)
    }
}
