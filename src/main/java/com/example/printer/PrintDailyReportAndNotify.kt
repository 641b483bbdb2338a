/*
 * Prints the daily report on the IO dispatcher, then clears the in-progress flag and tells the
 * user the outcome in a snackbar in the current app language. Printer settings and the restaurant
 * name and address are read from their state holders when printing starts.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun printDailyReportAndNotify(
    snackbarHostState: SnackbarHostState,
    context: Context,
    dailyReport: DailyReport,
    printerSettingsState: MutableState<PrinterSettings>,
    restaurantNameState: MutableState<String>,
    restaurantAddressState: MutableState<String>,
    dailyReportPrintInProgressState: MutableState<Boolean>,
    appLanguageState: MutableState<AppLanguage>
) {
    // runCatching turns an exception from printDailyReport into a failed Result instead of letting
    // it propagate, so execution always continues to clear the flag and show a message.
    val result = withContext(Dispatchers.IO) {
        runCatching {
            printDailyReport(
                context,
                printerSettingsState.value,
                dailyReport,
                restaurantDisplayName(restaurantNameState.value),
                restaurantAddressState.value
            )
        }
    }

    // Cleared before showSnackbar, which suspends until the snackbar is dismissed, so the flag
    // does not stay set while the message is visible.
    dailyReportPrintInProgressState.value = false
    // A failure whose exception has no message becomes, in English, "Printer error: not
    // connected"; on success the printed confirmation is shown instead.
    val message = result.exceptionOrNull()?.let {
        appLanguageState.value.text(
            "Druckerfehler",
            "Printer error",
            "Errore stampante"
        ) + ": " + (it.message ?: appLanguageState.value.text(
            "nicht verbunden",
            "not connected",
            "non collegata"
        ))
    } ?: appLanguageState.value.text(
        "Daily Report gedruckt",
        "Daily report printed",
        "Report giornaliero stampato"
    )
    snackbarHostState.showSnackbar(message)
}
