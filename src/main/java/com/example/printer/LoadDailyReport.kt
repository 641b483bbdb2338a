/*
 * Fetches the daily report off the main thread, then writes the outcome into shared Compose state.
 * Success stores the report, a localized order-count message and connectivity status; failure
 * stores a localized error message and marks the server unreachable.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDailyReport(
    authSettings: MutableState<TastyAuthSettings>,
    orders: MutableState<List<RestaurantOrder>>,
    dailyReportLoading: MutableState<Boolean>,
    loadedDailyReport: MutableState<DailyReport?>,
    appLanguage: MutableState<AppLanguage>,
    dailyReportMessage: MutableState<String?>,
    serverReachable: MutableState<Boolean>,
    lastServerConnectionMillis: MutableState<Long?>
) {
    // The fetch runs on the IO dispatcher, while the state writes below happen back in the
    // caller's context.
    val result = withContext(Dispatchers.IO) {
        fetchDailyReportResult(authSettings, orders)
    }
    // The loading flag is cleared before branching, so both success and failure end the loading
    // state.
    dailyReportLoading.value = false
    result.onSuccess { report ->
        loadedDailyReport.value = report
        dailyReportMessage.value =
            appLanguage.value.text(
                "Serverbericht geladen",
                "Server report loaded",
                "Report server caricato"
            ) +
                ": ${report.orderCount} " +
                appLanguage.value.text("Bestellungen", "orders", "ordini")
        serverReachable.value = true
        // The connection timestamp is updated only on success, so a failure leaves the previous
        // value in place.
        lastServerConnectionMillis.value = System.currentTimeMillis()
    }.onFailure { throwable ->
        dailyReportMessage.value =
            appLanguage.value.text(
                "Serverbericht nicht geladen",
                "Server report not loaded",
                "Report server non caricato"
            ) +
                ": ${throwable.message ?: appLanguage.value.text("unbekannter Fehler", "unknown error", "errore sconosciuto")}"
        // When the exception has no message, the localized "unknown error" text is used.
        serverReachable.value = false
    }
}
