/*
 * Fetches the menu options with the current auth settings, and returns a thrown error as a failed
 * Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun loadMenuOptionsResult(state: MutableState<TastyAuthSettings>): Result<List<MenuOptionItem>> = runCatching {
    fetchTastyIgniterMenuOptions(state.value)
}
