/*
 * Logs in against the server off the main thread and applies the result to Compose state. On
 * success the returned auth settings are saved and published, while restaurant details and menus
 * from any earlier session are cleared in memory and storage, then the orders screen opens and a
 * snackbar confirms. On failure only the error text and reachability flag change.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performLogin(
    baseUrl: String,
    username: String,
    password: String,
    loginInProgress: MutableState<Boolean>,
    context: Context,
    snackbarHostState: SnackbarHostState,
    authSettings: MutableState<TastyAuthSettings>,
    serverReachable: MutableState<Boolean>,
    lastServerConnectionMillis: MutableState<Long?>,
    restaurantAvailabilityOpen: MutableState<Boolean?>,
    restaurantName: MutableState<String>,
    restaurantAddress: MutableState<String>,
    restaurantLocationId: MutableState<String>,
    selectedAppScreen: MutableState<AppScreen>,
    menuItems: MutableState<List<MenuCatalogItem>>,
    menuOptions: MutableState<List<MenuOptionItem>>,
    appLanguage: MutableState<AppLanguage>,
    sourceMessage: MutableState<String>,
    showLoginDialog: MutableState<Boolean>,
    loginError: MutableState<String>,
) {
    // The base URL is trimmed before the client is built, and the login runs on the IO dispatcher.
    val result = withContext(Dispatchers.IO) { MultilockinAuthClient(baseUrl.trim()).login(username, password) }
    // This flag is cleared before branching, so the progress state ends on both success and
    // failure.
    loginInProgress.value = false
    result.onSuccess {
        saveAuthSettings(context, it)
        authSettings.value = it
        serverReachable.value = false
        lastServerConnectionMillis.value = null
        restaurantAvailabilityOpen.value = null
        restaurantName.value = ""
        // Each restaurant field is cleared both in state and in saved settings, so a restart
        // cannot bring back the previous account's restaurant.
        saveRestaurantName(context, "")
        restaurantAddress.value = ""
        saveRestaurantAddress(context, "")
        restaurantLocationId.value = ""
        saveRestaurantLocationId(context, "")
        selectedAppScreen.value = AppScreen.ORDERS
        menuItems.value = emptyList()
        menuOptions.value = emptyList()
        sourceMessage.value = appLanguage.value.text("Login erfolgreich", "Login successful", "Accesso riuscito")
        showLoginDialog.value = false
        snackbarHostState.showSnackbar("${appLanguage.value.text("Angemeldet", "Logged in", "Accesso effettuato")}: ${restaurantDisplayName(restaurantName.value)}")
    }.onFailure {
        // If the exception has no message, localized fallback text is used.
        loginError.value = it.message ?: appLanguage.value.text("Login fehlgeschlagen", "Login failed", "Accesso non riuscito")
        serverReachable.value = false
    }
}
