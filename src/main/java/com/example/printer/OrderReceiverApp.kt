package com.example.printer

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How often the order feed is fetched while logged in. */
internal const val ORDER_POLL_MILLIS = 15_000L

/** The reasons offered when an order is rejected. */
internal val CANCELLATION_REASONS = listOf(
    CancellationReason("busy", "Zu viel Betrieb", "Too busy", "Troppo occupato"),
    CancellationReason("sold_out", "Artikel ausverkauft", "Item sold out", "Articolo esaurito"),
    CancellationReason("closed", "Restaurant geschlossen", "Restaurant closed", "Ristorante chiuso"),
    CancellationReason("area", "Außerhalb des Liefergebiets", "Outside the delivery area", "Fuori zona di consegna"),
)

/** The app: drawer, top bar, the orders or menu screen, their dialogs and the order feed. */
@Composable
internal fun OrderReceiverApp() {
    val context = LocalContext.current.applicationContext
    val s = remember { AppStates(context) }
    val d = remember { DrawerDialogStates() }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val language = s.appLanguage.value

    DisposableEffect(Unit) {
        printerDiscoveryContext = context
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val callback = InternetStateCallback(s.appOnline, context)
        manager.registerDefaultNetworkCallback(callback)
        InternetStateDisposable(callback, manager)
    }
    DisposableEffect(Unit) { AlertHandleDisposable(s.alertHandle) }
    LaunchedEffect(s.authSettings.value) {
        if (s.authSettings.value.isLoggedIn) loadRestaurantDetails(s, context)
    }
    LaunchedEffect(s.authSettings.value, s.reservationsEnabled.value) {
        if (!s.authSettings.value.isLoggedIn) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            while (isActive) {
                pollOrderFeed(s, context, scope, snackbarHostState)
                delay(ORDER_POLL_MILLIS)
            }
        }
    }
    LaunchedEffect(s.orderCollapseRequest.value) {
        s.orderCollapseRequest.value?.let { (id, _) -> if (s.expandedOrderId.value == id) s.expandedOrderId.value = null }
    }

    CompositionLocalProvider(LocalAppLanguage provides language) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = { ModalDrawerSheet { AppDrawerContent(s, d, scope, snackbarHostState, drawerState) } }
        ) {
            Scaffold(
                topBar = {
                    Row(
                        Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        IconButton(onClick = { scope.launch { openDrawer(drawerState) } }, Modifier.testTag("menu"), content = menuButtonIcon)
                        Box(Modifier.size(40.dp), content = { logoImage() })
                        Column(Modifier.weight(1f)) {
                            Text(restaurantDisplayName(s.restaurantName.value), fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(connectionStatusText(s, language), style = MaterialTheme.typography.bodySmall, modifier = Modifier.testTag("status"))
                        }
                    }
                },
                snackbarHost = { SnackbarHost(snackbarHostState) }
            ) { padding ->
                Box(Modifier.padding(padding).fillMaxSize()) {
                    when (s.selectedAppScreen.value) {
                        AppScreen.MENU -> MenuScreen(s, scope, snackbarHostState)
                        AppScreen.ORDERS -> OrdersScreen(s, context, scope, snackbarHostState)
                    }
                }
                AppDialogs(s, d, scope, snackbarHostState)
                OrderActionDialogs(s, context, scope, snackbarHostState)
            }
        }
    }
}

private fun connectionStatusText(s: AppStates, language: AppLanguage): String {
    val internet = if (s.appOnline.value) "Internet ✓" else language.text("Kein Internet", "No internet", "Nessun internet")
    val server = if (s.serverReachable.value) "Server ✓" else language.text("Server nicht erreichbar", "Server unreachable", "Server non raggiungibile")
    val last = s.lastServerConnectionMillis.value?.let { " · " + SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date(it)) } ?: ""
    return "$internet · $server$last"
}

/** Fetches the feed once: keeps local fields of known orders, auto-accepts or rings for new ones. */
private fun pollOrderFeed(s: AppStates, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    fetchOrderFeedResult(s.authSettings, s.reservationsEnabled).onSuccess { feed ->
        val known = s.orders.value.associateBy { it.id }
        s.orders.value = feed.map { order ->
            known[order.id]?.let {
                order.copy(statusMessage = it.statusMessage, finishedLocally = it.finishedLocally, countdownStartedAtMillis = it.countdownStartedAtMillis)
            } ?: order
        }
        s.serverReachable.value = true
        s.lastServerConnectionMillis.value = System.currentTimeMillis()
        val autoAccept = s.autoAcceptSettings.value
        val (accepted, waiting) = feed.filter { it.status == OrderStatus.NEW && it.id !in known }
            .partition { autoAccept.enabled && it.sourceType == OrderSourceType.ORDER && autoAccept.accepts(it) }
        accepted.forEach { order ->
            s.acceptingOrderIds.value = s.acceptingOrderIds.value + order.id
            val choice = acceptanceTimeChoice(autoAccept.minutesFor(order), System.currentTimeMillis(), s.appLanguage.value)
            scope.launch { acceptOrder(s, order, choice, context, scope, snackbarHostState) }
        }
        if (waiting.isNotEmpty()) {
            if (OrderForegroundState.isAppVisible) startVisibleOrderAlert(context, scope, s.alertHandle) else startOrderMonitorAlert(context)
        }
    }.onFailure { s.serverReachable.value = false }
}

private suspend fun acceptOrder(
    s: AppStates, order: RestaurantOrder, choice: AcceptanceTimeChoice, context: Context, scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) = acceptOrderAndPrint(
    order, snackbarHostState, choice, s.authSettings, s.acceptingOrderIds, s.serverReachable, s.appLanguage, s.orders,
    context, scope, s.alertHandle, s.lastServerConnectionMillis, s.orderCollapseSequence, s.orderCollapseRequest, s.printerSettings
)

/** Stops the alerts once no new order is left waiting. */
private fun stopAlertsIfNoneNew(context: Context, orders: MutableState<List<RestaurantOrder>>, alertHandle: MutableState<RepeatingOrderAlert?>) {
    if (orders.value.none { it.status == OrderStatus.NEW && !it.finishedLocally }) stopAllOrderAlerts(context, alertHandle)
}

/** Runs a status change on the server; on success the order takes the new status. */
private fun changeOrderStatus(
    s: AppStates, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState, order: RestaurantOrder,
    status: OrderStatus, done: String, request: suspend () -> Result<Unit>,
) {
    scope.launch {
        val result = withContext(Dispatchers.IO) { request() }
        s.serverReachable.value = result.isSuccess
        result.onSuccess {
            s.orders.value = s.orders.value.replaceOrder(order.copy(status = status))
            stopAlertsIfNoneNew(context, s.orders, s.alertHandle)
        }
        snackbarHostState.showSnackbar("${order.displayNumber}: " + result.fold({ done }, { serverError(s.appLanguage.value, it) }))
    }
}

private fun serverError(language: AppLanguage, error: Throwable) =
    "${language.text("Serverfehler", "Server error", "Errore server")}: ${error.message ?: "-"}"

/** Accept: offline only tells so; a reservation is confirmed (and printed); an order asks for its ready time. */
internal fun handleAcceptOrder(
    appOnline: Boolean,
    scope: CoroutineScope,
    context: Context,
    alertHandle: MutableState<RepeatingOrderAlert?>,
    orders: MutableState<List<RestaurantOrder>>,
    appLanguage: MutableState<AppLanguage>,
    snackbarHostState: SnackbarHostState,
    authSettings: MutableState<TastyAuthSettings>,
    printerSettings: MutableState<PrinterSettings>,
    serverReachable: MutableState<Boolean>,
    pendingAcceptanceOrder: MutableState<RestaurantOrder?>,
    order: RestaurantOrder,
) {
    val language = appLanguage.value
    when {
        !appOnline -> scope.launch {
            snackbarHostState.showSnackbar(language.text("Keine Internetverbindung", "No internet connection", "Nessuna connessione internet"))
        }
        order.sourceType == OrderSourceType.RESERVATION -> scope.launch {
            val result = withContext(Dispatchers.IO) { acceptReservationServerResult(order, authSettings) }
            serverReachable.value = result.isSuccess
            if (result.isFailure) {
                snackbarHostState.showSnackbar("${order.displayNumber}: ${serverError(language, result.exceptionOrNull()!!)}")
                return@launch
            }
            val confirmed = order.copy(status = OrderStatus.IN_PROGRESS)
            orders.value = orders.value.replaceOrder(confirmed)
            stopAlertsIfNoneNew(context, orders, alertHandle)
            val printError = withContext(Dispatchers.IO) { printOrderReceiptResult(context, confirmed, printerSettings) }.exceptionOrNull()
            snackbarHostState.showSnackbar(
                "${order.displayNumber} ${language.text("bestätigt", "confirmed", "confermato")}" +
                    (printError?.let { ", ${language.text("Druckerfehler", "Printer error", "Errore stampante")}: ${it.message}" } ?: "")
            )
        }
        else -> pendingAcceptanceOrder.value = order
    }
}

/** Ready: a reservation's second action asks to reject it; an order is marked ready on the server. */
internal fun handleMarkReady(
    context: Context,
    scope: CoroutineScope,
    pendingReservationRejectOrder: MutableState<RestaurantOrder?>,
    finishedOrderKeys: MutableState<Set<String>>,
    orders: MutableState<List<RestaurantOrder>>,
    authSettings: MutableState<TastyAuthSettings>,
    snackbarHostState: SnackbarHostState,
    serverReachable: MutableState<Boolean>,
    appLanguage: MutableState<AppLanguage>,
    order: RestaurantOrder,
) {
    if (order.sourceType == OrderSourceType.RESERVATION) {
        pendingReservationRejectOrder.value = order
        return
    }
    scope.launch {
        val result = withContext(Dispatchers.IO) { handleMarkReadyResult(order, authSettings) }
        serverReachable.value = result.isSuccess
        val language = appLanguage.value
        result.onSuccess {
            finishedOrderKeys.value = finishedOrderKeys.value + order.id
            orders.value = orders.value.replaceOrder(order.copy(status = OrderStatus.READY, finishedLocally = true))
        }
        snackbarHostState.showSnackbar(
            "${order.displayNumber}: " + result.fold({ language.text("fertig", "ready", "pronto") }, { serverError(language, it) })
        )
    }
}

internal fun handlePrintOrder(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: Context,
    printerSettings: MutableState<PrinterSettings>,
    order: RestaurantOrder,
) {
    scope.launch {
        val result = withContext(Dispatchers.IO) { handlePrintOrderResult(context, order, printerSettings) }
        val language = loadAppLanguage(context)
        snackbarHostState.showSnackbar(
            "${order.displayNumber}: " + result.fold(
                { language.text("gedruckt", "printed", "stampato") },
                { "${language.text("Druckerfehler", "Printer error", "Errore stampante")}: ${it.message ?: "-"}" }
            )
        )
    }
}

/** The orders by view mode: the active orders in the resolved layout, all orders by status, or the reservations. */
@Composable
private fun OrdersScreen(s: AppStates, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    val nowMillis = System.currentTimeMillis()
    val onAccept = AcceptOrderHandler(
        s.appOnline.value, scope, context, s.alertHandle, s.orders, s.appLanguage, snackbarHostState, s.authSettings,
        s.printerSettings, s.serverReachable, s.pendingAcceptanceOrder
    )
    val onMarkReady = MarkReadyHandler(
        context, scope, s.pendingReservationRejectOrder, s.finishedOrderKeys, s.orders, s.authSettings, snackbarHostState,
        s.serverReachable, s.appLanguage
    )
    val onPrint = PrintOrderHandler(scope, snackbarHostState, context, s.printerSettings)
    val onReject: (RestaurantOrder) -> Unit = { s.pendingRejectOrder.value = it }
    val orders = s.orders.value
    when (s.orderViewMode.value) {
        OrderViewMode.NEW -> {
            val active = orders.filter {
                it.id !in s.finishedOrderKeys.value && (it.status == OrderStatus.NEW ||
                    (it.status == OrderStatus.IN_PROGRESS && it.sourceType == OrderSourceType.ORDER))
            }
            if (active.isEmpty()) {
                Text(OrderStatus.NEW.emptyText, Modifier.padding(16.dp))
                return
            }
            BoxWithConstraints {
                val layout = when (s.appLayoutMode.value) {
                    AppLayoutMode.COMPACT -> ResolvedAppLayout.COMPACT
                    AppLayoutMode.CASH_REGISTER -> ResolvedAppLayout.CASH_REGISTER
                    AppLayoutMode.AUTOMATIC -> if (maxWidth >= 840.dp) ResolvedAppLayout.CASH_REGISTER else ResolvedAppLayout.COMPACT
                }
                when (layout) {
                    ResolvedAppLayout.COMPACT -> LazyColumn(contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            active.size,
                            CompactOrderListItemKey({ it.id }, active),
                            CompactOrderListItemContentType(CompactOrderListNullContentType, active),
                            CompactOrderListItem(active, nowMillis, true, s.expandedOrderId, onAccept, onMarkReady, onReject, onPrint)
                                as @Composable LazyItemScope.(Int) -> Unit
                        )
                    }
                    ResolvedAppLayout.CASH_REGISTER -> Row(Modifier.fillMaxSize()) {
                        val selected = active.find { it.id == s.selectedOrderId.value } ?: active.first()
                        LazyColumn(Modifier.weight(0.4f).testTag("cash-register-list"), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            items(
                                active.size,
                                CashRegisterOrderItemKey({ it.id }, active),
                                CashRegisterOrderItemContentType(CashRegisterOrderNullContentType, active),
                                CashRegisterOrderItem(active, selected, nowMillis) { s.selectedOrderId.value = it.id }
                                    as @Composable LazyItemScope.(Int) -> Unit
                            )
                        }
                        Column(Modifier.weight(0.6f).verticalScroll(rememberScrollState()).padding(8.dp)) {
                            OrderCard(selected, onAccept, onMarkReady, onReject, onPrint, nowMillis)
                        }
                    }
                }
            }
        }
        OrderViewMode.ALL -> Column {
            val tab = s.selectedStatusTab.value
            val regular = orders.filter { it.sourceType == OrderSourceType.ORDER }
            StatusTabs(tab, regular.groupingBy { it.status }.eachCount()) { s.selectedStatusTab.value = it }
            OrderColumn(
                tab = tab,
                orders = regular.filter { it.status == tab },
                showMissedAction = tab == OrderStatus.NEW,
                onMarkRead = { id, status ->
                    orders.find { it.id == id }?.let { if (status == OrderStatus.READY) onMarkReady(it) else onAccept(it) }
                },
                onSetMissed = { order ->
                    changeOrderStatus(s, context, scope, snackbarHostState, order, OrderStatus.MISSED, OrderStatus.MISSED.label) {
                        markMissedResult(order, s.authSettings, s.missedStatusId)
                    }
                },
                onPrintOrder = onPrint,
            )
        }
        OrderViewMode.RESERVATIONS -> {
            val reservations = orders.filter { it.sourceType == OrderSourceType.RESERVATION }
            if (!s.reservationsEnabled.value || reservations.isEmpty()) {
                Text(s.appLanguage.value.text("Keine Reservierungen", "No reservations", "Nessuna prenotazione"), Modifier.padding(16.dp))
            } else {
                OrderListPanel(reservations, onAccept, onMarkReady, onPrint)
            }
        }
    }
}

/** The ready-time dialog of an order being accepted, the reject reasons, and the reservation reject question. */
@Composable
private fun OrderActionDialogs(s: AppStates, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    val language = s.appLanguage.value
    s.pendingAcceptanceOrder.value?.let { order ->
        var minutes by remember(order.id) { mutableStateOf(s.autoAcceptSettings.value.minutesFor(order)) }
        AlertDialog(
            onDismissRequest = { s.pendingAcceptanceOrder.value = null },
            title = { Text("${order.displayNumber}: ${language.text("Fertig in", "Ready in", "Pronto tra")}") },
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Button(onClick = { minutes = (minutes - 5).coerceAtLeast(5) }, Modifier.testTag("minus"), content = minusLabel)
                    Text("$minutes min", Modifier.weight(1f).testTag("minutes"), textAlign = TextAlign.Center)
                    Button(onClick = { minutes = (minutes + 5).coerceAtMost(999) }, Modifier.testTag("plus"), content = plusLabel)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    s.pendingAcceptanceOrder.value = null
                    s.acceptingOrderIds.value = s.acceptingOrderIds.value + order.id
                    val choice = acceptanceTimeChoice(minutes, System.currentTimeMillis(), language)
                    scope.launch { acceptOrder(s, order, choice, context, scope, snackbarHostState) }
                }, Modifier.testTag("accept-ok"), content = okButtonLabel)
            },
            dismissButton = { TextButton(onClick = { s.pendingAcceptanceOrder.value = null }, content = closeButtonLabel) }
        )
    }
    s.pendingRejectOrder.value?.let { order ->
        AlertDialog(
            onDismissRequest = { s.pendingRejectOrder.value = null },
            title = { Text("${order.displayNumber}: ${language.text("Grund der Ablehnung", "Reason for rejecting", "Motivo del rifiuto")}") },
            text = {
                Column {
                    CANCELLATION_REASONS.forEach { reason ->
                        TextButton(onClick = {
                            s.pendingRejectOrder.value = null
                            changeOrderStatus(s, context, scope, snackbarHostState, order, OrderStatus.MISSED, language.text("abgelehnt", "rejected", "rifiutato")) {
                                rejectOrderRequestResult(order, reason.label(language), s.authSettings)
                            }
                        }, Modifier.testTag("reason-${reason.key}")) { Text(reason.label(language)) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { s.pendingRejectOrder.value = null }, content = closeButtonLabel) }
        )
    }
    s.pendingReservationRejectOrder.value?.let { order ->
        AlertDialog(
            onDismissRequest = { s.pendingReservationRejectOrder.value = null },
            title = { Text("${order.displayNumber}: ${language.text("Reservierung ablehnen?", "Reject reservation?", "Rifiutare la prenotazione?")}") },
            confirmButton = {
                TextButton(onClick = {
                    s.pendingReservationRejectOrder.value = null
                    changeOrderStatus(s, context, scope, snackbarHostState, order, OrderStatus.MISSED, language.text("abgelehnt", "rejected", "rifiutato")) {
                        rejectReservationRequestResult(order, s.authSettings)
                    }
                }, Modifier.testTag("reservation-reject-ok"), content = okButtonLabel)
            },
            dismissButton = { TextButton(onClick = { s.pendingReservationRejectOrder.value = null }, content = closeButtonLabel) }
        )
    }
}
