/*
 * Holds one value of a menu option, tied back to that option through optionId.
 */
package com.example.printer

data class MenuOptionValueItem(
    val id: String,
    val optionId: String,
    val name: String,
    val price: String,
    val isEnabled: Boolean,
    val statusKey: String?,
    val statusFormat: MenuStatusFormat,
    val rawPayload: String
)
