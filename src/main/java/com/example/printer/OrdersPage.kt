/*
 * One page of orders; totalPages is nullable, so callers must handle a missing count.
 */
package com.example.printer

data class OrdersPage(
    val orders: List<RestaurantOrder>,
    val totalPages: Int?
)
