/*
 * One page of catalog items; totalPages is nullable, so callers handle absence.
 */
package com.example.printer

internal data class MenuCatalogPage(
    val items: List<MenuCatalogItem>,
    val totalPages: Int?
)
