/*
 * Confirms in a snackbar that the printer was saved, using the text AppLanguage.text picks from
 * three translations; it suspends until the snackbar is dismissed.
 */
package com.example.printer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun showPrinterSavedSnackbar(
    snackbarHostState: SnackbarHostState,
    appLanguageState: MutableState<AppLanguage>
) {
    snackbarHostState.showSnackbar(
        appLanguageState.value.text(
            "Drucker gespeichert",
            "Printer saved",
            "Stampante salvata"
        )
    )
}
