/*
 * Looks up the order at an index and returns its content type.
 */
package com.example.printer

class OrderListPanelItemContentType(
    val contentType: (RestaurantOrder) -> Any?,
    val items: List<RestaurantOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
