/*
 * Suspends until the given Material 3 drawer has finished closing.
 */
package com.example.printer

import androidx.compose.material3.DrawerState

suspend fun drawerCloseAction10(drawerState: DrawerState) {
    drawerState.close()
}
