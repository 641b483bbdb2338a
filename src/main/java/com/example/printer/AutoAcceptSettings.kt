/*
 * Holds auto-accept switches and minutes per order method; both methods pick a value from the
 * order's delivery method.
 */
package com.example.printer

internal data class AutoAcceptSettings(
    val enabled: Boolean = false,
    val deliveryEnabled: Boolean = true,
    val pickupEnabled: Boolean = true,
    val tableEnabled: Boolean = true,
    val deliveryMinutes: Int = 45,
    val pickupMinutes: Int = 20,
    val tableMinutes: Int = 20
) {
    /**
     * Table is checked before pickup, so a method matching both uses the table flag; anything else
     * counts as delivery.
     */
    fun accepts(order: RestaurantOrder): Boolean {
        return when {
            isTableOrderMethod(order.deliveryMethod) -> tableEnabled
            isPickupMethod(order.deliveryMethod) -> pickupEnabled
            else -> deliveryEnabled
        }
    }

    // Minutes are clamped to the range 1..999.
    fun minutesFor(order: RestaurantOrder): Int {
        return when {
            // Example: a stored 0 yields 1, and 1500 yields 999.
            isTableOrderMethod(order.deliveryMethod) -> tableMinutes.coerceIn(1, 999)
            isPickupMethod(order.deliveryMethod) -> pickupMinutes.coerceIn(1, 999)
            else -> deliveryMinutes.coerceIn(1, 999)
        }
    }
}
