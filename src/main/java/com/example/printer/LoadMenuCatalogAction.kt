/*
 * Packages menu-catalog loading as a no-argument function object, which suits a button or effect
 * callback. Each invocation passes the captured scope and shared state holders straight to
 * loadMenuCatalog. That function gets the holders themselves rather than snapshots of their
 * values.
 */
package com.example.printer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LoadMenuCatalogAction(
    private val scope: CoroutineScope,
    private val selectedAppScreen: MutableState<AppScreen>,
    private val authSettings: MutableState<TastyAuthSettings>,
    private val menuItems: MutableState<List<MenuCatalogItem>>,
    private val menuMessage: MutableState<String?>,
    private val menuLoading: MutableState<Boolean>,
    private val appLanguage: MutableState<AppLanguage>,
    private val serverReachable: MutableState<Boolean>,
    private val lastServerConnectionMillis: MutableState<Long?>
) : () -> Unit {
    override fun invoke() = loadMenuCatalog(scope, selectedAppScreen, authSettings, menuItems, menuMessage, menuLoading, appLanguage, serverReachable, lastServerConnectionMillis)
}
