package com.example.printer

/**
 * Zero-argument action for loadMenuCatalog. Every input is captured at construction, so callers
 * pass nothing.
 */
class LoadMenuCatalogAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val selectedAppScreen: androidx.compose.runtime.MutableState<com.example.printer.AppScreen>,
    private val authSettings: androidx.compose.runtime.MutableState<com.example.printer.TastyAuthSettings>,
    private val menuItems: androidx.compose.runtime.MutableState<List<com.example.printer.MenuCatalogItem>>,
    private val menuMessage: androidx.compose.runtime.MutableState<String?>,
    private val menuLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val appLanguage: androidx.compose.runtime.MutableState<com.example.printer.AppLanguage>,
    private val serverReachable: androidx.compose.runtime.MutableState<Boolean>,
    private val lastServerConnectionMillis: androidx.compose.runtime.MutableState<Long?>
) : () -> Unit {
    /**
     * All arguments except scope are MutableState holders, passed as holders rather than as their
     * current values.
     */
    override fun invoke() = loadMenuCatalog(scope, selectedAppScreen, authSettings, menuItems, menuMessage, menuLoading, appLanguage, serverReachable, lastServerConnectionMillis)
}
