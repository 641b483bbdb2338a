package com.example.printer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class OrderColumnItemContent(
    val items: List<RestaurantOrder>,
    val onMoveOrder: (String, OrderStatus) -> Unit,
    val onPrintOrder: (RestaurantOrder) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        // Accepting moves the order to IN_PROGRESS and marking it ready moves it to READY, both by
        // order id.
        OrderCard(
            order = order,
            onAcceptOrder = { onMoveOrder(it.id, OrderStatus.IN_PROGRESS) },
            onMarkReady = { onMoveOrder(it.id, OrderStatus.READY) },
            onPrintOrder = onPrintOrder,
        )
    }
}
