/*
 * Turns a list index into a content type by applying contentType to the order at that position; an
 * index out of range throws.
 */
package com.example.printer

class CompactOrderListItemContentType(
    private val contentType: Function1<RestaurantOrder, Any?>,
    private val items: List<RestaurantOrder>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
