/*
 * Suspends until the given Material 3 drawer finishes closing.
 */
package com.example.printer

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer3(drawerState: DrawerState) {
    drawerState.close()
}
