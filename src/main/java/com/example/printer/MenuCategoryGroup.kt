/*
 * Catalog items collected under one key and a display name.
 */
package com.example.printer

data class MenuCategoryGroup(
    val key: String,
    val name: String,
    val items: List<MenuCatalogItem>
)
