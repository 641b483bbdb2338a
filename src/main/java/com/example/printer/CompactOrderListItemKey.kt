/*
 * Turns a list index into an item key by passing the order at that index to key; an index out of
 * range throws.
 */
package com.example.printer

class CompactOrderListItemKey(
    private val key: Function1<RestaurantOrder, Any>,
    private val items: List<RestaurantOrder>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
