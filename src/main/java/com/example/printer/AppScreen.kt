package com.example.printer

/**
 * Lists the two screens the app switches between: orders and menu.
 */
internal enum class AppScreen {
    ORDERS,
    MENU
}
