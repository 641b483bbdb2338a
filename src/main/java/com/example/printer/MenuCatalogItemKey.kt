/*
 * Turns a list index into an item key by passing the group at that index to key; an index out of
 * range throws.
 */
package com.example.printer

class MenuCatalogItemKey(
    private val key: Function1<MenuCategoryGroup, Any>,
    private val items: List<MenuCategoryGroup>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
