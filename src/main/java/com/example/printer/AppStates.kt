package com.example.printer

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * The app's state holders, one per name that the handlers and functions capture. Saved values are
 * loaded once when OrderReceiverApp first composes.
 */
internal class AppStates(context: Context) {
    val authSettings = mutableStateOf(loadAuthSettings(context))
    val restaurantName = mutableStateOf(loadRestaurantName(context))
    val restaurantAddress = mutableStateOf(loadRestaurantAddress(context))
    val restaurantLocationId = mutableStateOf(loadRestaurantLocationId(context))
    val printerSettings = mutableStateOf(loadPrinterSettings(context))
    val autoAcceptSettings = mutableStateOf(loadAutoAcceptSettings(context))
    val orderAlertSettings = mutableStateOf(loadOrderAlertSettings(context))
    val appLanguage = mutableStateOf(loadAppLanguage(context))
    val appLayoutMode = mutableStateOf(loadAppLayoutMode(context))
    val reservationsEnabled = mutableStateOf(loadReservationsEnabled(context))

    val orders = mutableStateOf<List<RestaurantOrder>>(emptyList())
    val acceptingOrderIds = mutableStateOf<Set<String>>(emptySet())
    val finishedOrderKeys = mutableStateOf<Set<String>>(emptySet())
    val pendingAcceptanceOrder = mutableStateOf<RestaurantOrder?>(null)
    val pendingRejectOrder = mutableStateOf<RestaurantOrder?>(null)
    val pendingReservationRejectOrder = mutableStateOf<RestaurantOrder?>(null)
    val orderCollapseSequence = mutableStateOf(0)
    val orderCollapseRequest = mutableStateOf<Pair<String, Int>?>(null)
    val expandedOrderId = mutableStateOf<String?>(null)
    val selectedOrderId = mutableStateOf<String?>(null)
    val orderViewMode = mutableStateOf(OrderViewMode.NEW)
    val selectedStatusTab = mutableStateOf(OrderStatus.NEW)
    val missedStatusId = mutableStateOf(BuildConfig.TASTYIGNITER_MISSED_STATUS_ID.toInt())
    val alertHandle: MutableState<RepeatingOrderAlert?> = mutableStateOf(null)

    val appOnline = mutableStateOf(hasInternetConnection(context))
    val serverReachable = mutableStateOf(false)
    val lastServerConnectionMillis = mutableStateOf<Long?>(null)
    val sourceMessage = mutableStateOf("")

    val showLoginDialog = mutableStateOf(!authSettings.value.isLoggedIn)
    val loginInProgress = mutableStateOf(false)
    val loginError = mutableStateOf("")

    val restaurantAvailabilityOpen = mutableStateOf<Boolean?>(null)

    val selectedAppScreen = mutableStateOf(AppScreen.ORDERS)
    val menuItems = mutableStateOf<List<MenuCatalogItem>>(emptyList())
    val menuOptions = mutableStateOf<List<MenuOptionItem>>(emptyList())
    val menuMessage = mutableStateOf<String?>(null)
    val menuLoading = mutableStateOf(false)
    val menuUpdatingIds = mutableStateOf<Set<String>>(emptySet())
    val expandedCategoryKeys = mutableStateOf<Set<String>>(emptySet())
    val expandedOptionIds = mutableStateOf<Set<String>>(emptySet())

    val dailyReportLoading = mutableStateOf(false)
    val loadedDailyReport = mutableStateOf<DailyReport?>(null)
    val dailyReportMessage = mutableStateOf<String?>(null)
    val dailyReportPrintInProgress = mutableStateOf(false)

    val discoveredPrinters = mutableStateOf<List<PrinterCandidate>>(emptyList())
    val discoveredInternalPrinters = mutableStateOf<List<InternalPrinterCandidate>>(emptyList())
}
