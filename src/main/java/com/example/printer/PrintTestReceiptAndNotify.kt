/*
 * Sends a test print with the given settings on the IO dispatcher, then shows a snackbar in the
 * current app language saying either that it was sent or why it failed.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun printTestReceiptAndNotify(
    snackbarHostState: SnackbarHostState,
    context: Context,
    settings: PrinterSettings,
    appLanguageState: MutableState<AppLanguage>
) {
    // Failures come back as a Result rather than being thrown, so a snackbar is shown in both
    // cases.
    val result = withContext(Dispatchers.IO) {
        runCatching { printTestReceipt(context, settings) }
    }
    // The exception message follows the localized error prefix; if the message is null, the
    // not-connected wording is used instead.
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
        "Testdruck gesendet",
        "Test print sent",
        "Stampa test inviata"
    )
    snackbarHostState.showSnackbar(message)
}
