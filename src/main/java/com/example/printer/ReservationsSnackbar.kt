/*
 * Closes the drawer, then shows a snackbar stating whether reservations are enabled, in fixed
 * German text.
 */
package com.example.printer

import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun reservationsSnackbar(
    drawerState: DrawerState,
    snackbarHostState: SnackbarHostState,
    reservationsEnabled: MutableState<Boolean>
) {
    drawerState.close()
    // The snackbar is shown only after the drawer close call returns, and this call suspends until
    // the snackbar goes away.
    snackbarHostState.showSnackbar(
        if (reservationsEnabled.value) {
            "Reservierungen eingeschaltet"
        } else {
            "Reservierungen ausgeschaltet"
        }
    )
}
