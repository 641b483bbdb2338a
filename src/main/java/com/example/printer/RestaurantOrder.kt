/*
 * Holds one order as an immutable value: its identity, customer and address text, status, times
 * kept as strings, and its item and total lines.
 */
package com.example.printer

/**
 * All properties are val, so a change means building a new instance, for example with the data
 * class copy(); the last six parameters default to empty, null, false or OrderSourceType.ORDER, so
 * callers may omit them.
 */
data class RestaurantOrder(
    val id: String,
    val displayNumber: String,
    val orderNumber: Int?,
    val customerName: String,
    val status: OrderStatus,
    val statusId: Int?,
    val total: String,
    val placedAt: String,
    val confirmedAt: String,
    val readyAt: String,
    val address: String,
    val addressLine: String,
    val cityLine: String,
    val telephone: String,
    val email: String,
    val note: String,
    val isAsap: Boolean,
    val serverOrderDate: String,
    val serverOrderTime: String,
    val paymentMethod: String,
    val deliveryMethod: String,
    val lines: List<OrderLine>,
    val totals: List<OrderTotalLine>,
    val tableNumber: String = "",
    val countdownStartedAtMillis: Long? = null,
    val finishedLocally: Boolean = false,
    val statusMessage: String? = null,
    val sourceType: OrderSourceType = OrderSourceType.ORDER,
    val reservationPayload: ReservationPayload? = null
)
