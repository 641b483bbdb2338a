/*
 * Fetches menu options using the current auth settings and turns any thrown exception into a
 * failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun fetchMenuOptionValuesResult(
    authSettings: MutableState<TastyAuthSettings>
): Result<List<MenuOptionItem>> {
    return runCatching {
        fetchTastyIgniterMenuOptions(authSettings.value)
    }
}
