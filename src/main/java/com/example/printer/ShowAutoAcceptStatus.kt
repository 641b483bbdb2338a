/*
 * Shows a localized snackbar saying whether auto accept is enabled or disabled, based only on the
 * enabled flag. The function suspends until the snackbar is dismissed.
 */
package com.example.printer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun showAutoAcceptStatus(
    snackbarHostState: SnackbarHostState,
    settings: AutoAcceptSettings,
    appLanguage: MutableState<AppLanguage>
) {
    snackbarHostState.showSnackbar(
        if (settings.enabled) {
            appLanguage.value.text("Auto Annehmen aktiviert", "Auto accept enabled", "Accettazione automatica attivata")
        } else {
            appLanguage.value.text("Auto Annehmen deaktiviert", "Auto accept disabled", "Accettazione automatica disattivata")
        }
    )
}
