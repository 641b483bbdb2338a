/*
 * Wraps menu-item toggling in an object that can be passed wherever a (MenuCatalogItem) -> Unit
 * callback is expected, capturing the scope, snackbar host and state holders once at construction.
 */
package com.example.printer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MenuItemToggleHandler(
    private val scope: CoroutineScope,
    private val authSettingsState: MutableState<TastyAuthSettings>,
    private val menuUpdatingIdsState: MutableState<Set<String>>,
    private val menuItemsState: MutableState<List<MenuCatalogItem>>,
    private val snackbarHostState: SnackbarHostState,
    private val serverReachableState: MutableState<Boolean>,
    private val appLanguageState: MutableState<AppLanguage>
) : (MenuCatalogItem) -> Unit {
    /**
     * Passes the MutableState holders themselves rather than their values, so toggleMenuItem sees
     * what they hold at the moment of the call and can write back to them.
     */
    override fun invoke(item: MenuCatalogItem) {
        toggleMenuItem(
            scope,
            authSettingsState,
            menuUpdatingIdsState,
            menuItemsState,
            snackbarHostState,
            serverReachableState,
            appLanguageState,
            item
        )
    }
}
