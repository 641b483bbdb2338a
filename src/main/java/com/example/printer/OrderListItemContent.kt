/*
 * Draws one row of a lazy order list by looking up the order at the row index and showing it in an
 * OrderCard wired to the stored action callbacks.
 */
package com.example.printer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OrderListItemContent(
    private val items: List<RestaurantOrder>,
    private val onAcceptOrder: (RestaurantOrder) -> Unit,
    private val onMarkReady: (RestaurantOrder) -> Unit,
    private val onPrintOrder: (RestaurantOrder) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within 0 until items.size, or the lookup throws
        // IndexOutOfBoundsException.
        val order = items[index]
        OrderCard(
            order = order,
            onAcceptOrder = onAcceptOrder,
            onMarkReady = onMarkReady,
            onPrintOrder = onPrintOrder,
        )
    }
}
