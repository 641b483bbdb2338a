/*
 * Sends a receipt width test to the printer off the main thread, then reports success or failure
 * in a snackbar, worded in the current app language.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun widthTestSendAction(snackbarHostState: SnackbarHostState, printerSettings: MutableState<PrinterSettings>, context: Context, appLanguage: MutableState<AppLanguage>, widthDots: Int) {
    // The test runs with an adjusted copy of the settings, and printerSettings.value is never
    // reassigned.
    val selectedSettings = printerSettings.value.copy(receiptWidthDots = toReceiptWidthOption(widthDots).widthDots)
    // Printer I/O runs on Dispatchers.IO while the caller suspends.
    val result = withContext(Dispatchers.IO) {
        receiptWidthTestResult(context, selectedSettings)
    }
    // If the failure has no message, a dash follows the error label.
    snackbarHostState.showSnackbar(
        result.fold(
            onSuccess = { appLanguage.value.text("Breitentest gesendet", "Width test sent", "Test larghezza inviato") },
            onFailure = { error -> "${appLanguage.value.text("Druckerfehler", "Printer error", "Errore stampante")}: ${error.message ?: "-"}" }
        )
    )
}
