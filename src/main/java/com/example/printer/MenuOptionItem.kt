/*
 * Holds one menu option with its status key and format, raw payload and nested values.
 */
package com.example.printer

data class MenuOptionItem(
    val id: String,
    val name: String,
    val price: String,
    val isEnabled: Boolean,
    val statusKey: String?,
    val statusFormat: MenuStatusFormat,
    val rawPayload: String,
    val values: List<MenuOptionValueItem>
)
