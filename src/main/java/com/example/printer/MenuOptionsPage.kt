/*
 * One page of menu options plus a total page count that may be null.
 */
package com.example.printer

internal data class MenuOptionsPage(
    val options: List<MenuOptionItem>,
    val totalPages: Int?
)
