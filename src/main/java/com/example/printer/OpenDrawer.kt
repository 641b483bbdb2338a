/*
 * Opens the Compose drawer, suspending until done; needs a coroutine.
 */
package com.example.printer

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
