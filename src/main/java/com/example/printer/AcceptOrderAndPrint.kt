/*
 * Accepts an order on the server and then prints its receipt, updating the shared Compose state
 * along the way. The server call and the print job each run on the IO dispatcher inside
 * runCatching, so errors come back as Results instead of being thrown. A failed server update adds
 * a localized error to the order, restarts the alert and returns before any printing. On success
 * the order is replaced by its accepted copy, and the print outcome becomes both the order's
 * status and the snackbar text.
 */
package com.example.printer

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun acceptOrderAndPrint(
    order: RestaurantOrder,
    snackbarHostState: SnackbarHostState,
    acceptance: AcceptanceTimeChoice,
    authSettings: MutableState<TastyAuthSettings>,
    acceptingOrderIds: MutableState<Set<String>>,
    serverReachable: MutableState<Boolean>,
    appLanguage: MutableState<AppLanguage>,
    orders: MutableState<List<RestaurantOrder>>,
    context: Context,
    scope: CoroutineScope,
    alertHandle: MutableState<RepeatingOrderAlert?>,
    lastServerConnectionMillis: MutableState<Long?>,
    orderCollapseSequence: MutableState<Int>,
    orderCollapseRequest: MutableState<Pair<String, Int>?>,
    printerSettings: MutableState<PrinterSettings>
) {
    // Any exception thrown by the server update becomes a failed Result, so the code below decides
    // what happens next.
    val acceptResult = withContext(Dispatchers.IO) {
        runCatching {
            updateOrderAcceptanceOnServer(order.accepted(acceptance), acceptance, authSettings.value)
        }
    }

    if (acceptResult.isFailure) {
        acceptingOrderIds.value = acceptingOrderIds.value - order.id
        serverReachable.value = false
        // If the exception has no message, the localized "not saved" wording is used after the
        // prefix.
        val statusMessage = acceptResult.exceptionOrNull()?.let { error ->
            "${appLanguage.value.text("Serverfehler", "Server error", "Errore server")}: ${error.message ?: appLanguage.value.text("nicht gespeichert", "not saved", "non salvato")}"
        } ?: appLanguage.value.text("Serverfehler", "Server error", "Errore server")
        // Only the matching order gets the error text, and it keeps its unaccepted state because
        // the original copy is kept.
        orders.value = orders.value.map { savedOrder ->
            if (savedOrder.id == order.id) {
                savedOrder.copy(statusMessage = statusMessage)
            } else {
                savedOrder
            }
        }
        startVisibleOrderAlert(context, scope, alertHandle)
        snackbarHostState.showSnackbar(
            "${order.displayNumber}: ${appLanguage.value.text("nicht angenommen", "not accepted", "non accettato")}"
        )
        return
    }

    acceptingOrderIds.value = acceptingOrderIds.value - order.id
    serverReachable.value = true
    lastServerConnectionMillis.value = System.currentTimeMillis()
    val acceptedOrder = order.accepted(acceptance)
    // The sequence is raised before it is paired with the id, so accepting the same order twice
    // still sends a new request value, such as (id, 3) after (id, 2).
    orderCollapseSequence.value = orderCollapseSequence.value + 1
    orderCollapseRequest.value = order.id to orderCollapseSequence.value
    // This interim status stays visible until the print result replaces it below.
    orders.value = orders.value.replaceOrder(
        acceptedOrder.copy(
            statusMessage = appLanguage.value.text("Druck wird gesendet", "Sending print job", "Invio stampa")
        )
    )
    // Silence the alert once no other new, unfinished order is waiting.
    if (orders.value.none { it.id != order.id && it.status == OrderStatus.NEW && !it.finishedLocally }) {
        stopAllOrderAlerts(context, alertHandle)
    }

    // Printing uses the accepted copy built above, not the order from the list.
    val printResult = withContext(Dispatchers.IO) {
        runCatching {
            printOrderReceipt(context, printerSettings.value, acceptedOrder)
        }
    }

    val printError = printResult.exceptionOrNull()?.let { error ->
        "${appLanguage.value.text("Druckerfehler", "Printer error", "Errore stampante")}: ${error.message ?: appLanguage.value.text("nicht verbunden", "not connected", "non collegata")}"
    }
    // On success printError is null, which clears the "Sending print job" status.
    orders.value = orders.value.replaceOrder(acceptedOrder.copy(statusMessage = printError))
    val message = if (printResult.isSuccess) {
        "${acceptedOrder.displayNumber} ${appLanguage.value.text("bestätigt und gedruckt", "confirmed and printed", "confermato e stampato")}"
    } else {
        "${acceptedOrder.displayNumber} ${appLanguage.value.text("bestätigt", "confirmed", "confermato")}, $printError"
    }
    snackbarHostState.showSnackbar(message)
}
