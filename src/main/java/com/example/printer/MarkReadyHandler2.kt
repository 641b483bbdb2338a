/*
 * Wraps the mark-ready action in a function object that takes a RestaurantOrder, so it can be
 * passed as a callback. Each call forwards the context, scope, snackbar host, six shared state
 * holders and the order to handleMarkReady.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MarkReadyHandler2(
    private val context: Context,
    private val scope: CoroutineScope,
    private val pendingReservationRejectOrder: MutableState<RestaurantOrder?>,
    private val finishedOrderKeys: MutableState<Set<String>>,
    private val orders: MutableState<List<RestaurantOrder>>,
    private val authSettings: MutableState<TastyAuthSettings>,
    private val snackbarHostState: SnackbarHostState,
    private val serverReachable: MutableState<Boolean>,
    private val appLanguage: MutableState<AppLanguage>
) : (RestaurantOrder) -> Unit {
    /**
     * Because the MutableState references are forwarded, any values handleMarkReady writes to them
     * are seen by every other holder of the same state.
     */
    override fun invoke(order: RestaurantOrder) = handleMarkReady(context, scope, pendingReservationRejectOrder, finishedOrderKeys, orders, authSettings, snackbarHostState, serverReachable, appLanguage, order)
}
