/*
 * Fetches the menu catalog with the current auth settings, and returns a thrown error as a failed
 * Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun loadMenuCatalogResult(state: MutableState<TastyAuthSettings>): Result<List<MenuCatalogItem>> = runCatching {
    fetchTastyIgniterMenus(state.value)
}
