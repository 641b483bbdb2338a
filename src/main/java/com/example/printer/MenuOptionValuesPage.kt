/*
 * One page of option values plus a total page count that may be null.
 */
package com.example.printer

internal data class MenuOptionValuesPage(
    val values: List<MenuOptionValueItem>,
    val totalPages: Int?
)
