/*
 * Turns order acceptance into a function object that takes a RestaurantOrder and keeps no state of
 * its own. Every call hands the captured scope, context, snackbar host and state holders, plus the
 * order, to handleAcceptOrder.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AcceptOrderHandler2(
    private val appOnline: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val alertHandle: MutableState<RepeatingOrderAlert?>,
    private val orders: MutableState<List<RestaurantOrder>>,
    private val appLanguage: MutableState<AppLanguage>,
    private val snackbarHostState: SnackbarHostState,
    private val authSettings: MutableState<TastyAuthSettings>,
    private val printerSettings: MutableState<PrinterSettings>,
    private val serverReachable: MutableState<Boolean>,
    private val pendingAcceptanceOrder: MutableState<RestaurantOrder?>
) : (RestaurantOrder) -> Unit {
    /**
     * appOnline is copied as a Boolean at construction and does not follow later changes. The
     * MutableState holders are shared, so the handler reads their current contents.
     */
    override fun invoke(order: RestaurantOrder) = handleAcceptOrder(appOnline, scope, context, alertHandle, orders, appLanguage, snackbarHostState, authSettings, printerSettings, serverReachable, pendingAcceptanceOrder, order)
}
