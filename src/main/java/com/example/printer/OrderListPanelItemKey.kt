/*
 * Looks up the order at an index and returns its key.
 */
package com.example.printer

class OrderListPanelItemKey(
    val key: (RestaurantOrder) -> Any,
    val items: List<RestaurantOrder>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
