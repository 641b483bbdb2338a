/*
 * One menu entry holding its display fields, enabled flag, optional status key and rawPayload
 * text.
 */
package com.example.printer

data class MenuCatalogItem(
    val id: String,
    val name: String,
    val category: String,
    val categoryId: String,
    val price: String,
    val isEnabled: Boolean,
    val statusKey: String?,
    val statusFormat: MenuStatusFormat,
    val rawPayload: String
)
