/*
 * One page of category names keyed by id, with an optional page count.
 */
package com.example.printer

internal data class MenuCategoriesPage(
    val categoriesById: Map<String, String>,
    val totalPages: Int?
)
