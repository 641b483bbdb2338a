/*
 * Enumerates two screens, ORDERS and MENU, carrying no extra data.
 */
package com.example.printer

enum class AppScreen {
    ORDERS,
    MENU
}
