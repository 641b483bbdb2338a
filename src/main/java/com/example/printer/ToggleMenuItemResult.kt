/*
 * Sets the menu item's enabled flag on the server with the current auth settings, and returns
 * errors as a failed Result rather than throwing them.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

suspend fun toggleMenuItemResult(item: MenuCatalogItem, enabled: Boolean, state: MutableState<TastyAuthSettings>): Result<Unit> = runCatching {
    updateTastyIgniterMenuStatus(state.value, item, enabled)
}
