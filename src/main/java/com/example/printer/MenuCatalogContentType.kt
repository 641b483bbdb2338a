/*
 * Maps a list index to the content type of the category group at that index.
 */
package com.example.printer

class MenuCatalogContentType(
    val contentType: (MenuCategoryGroup) -> Any?,
    val items: List<MenuCategoryGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
