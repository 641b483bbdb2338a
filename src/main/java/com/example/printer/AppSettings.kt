package com.example.printer

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

// Every saved setting lives in this one preferences file.
private fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)

private fun save(context: Context, block: SharedPreferences.Editor.() -> Unit) =
    prefs(context).edit().apply(block).apply()

private fun SharedPreferences.string(key: String): String = getString(key, "").orEmpty()

// Enums are stored by a stable id (name, code or key), never by ordinal; unknown ids give the default.
private inline fun <reified E : Enum<E>> SharedPreferences.enumById(key: String, default: E, id: (E) -> String): E =
    enumValues<E>().firstOrNull { id(it) == getString(key, null) } ?: default

internal fun saveAuthSettings(context: Context, settings: TastyAuthSettings) = save(context) {
    putString("base_url", settings.baseUrl)
    putString("token", settings.token)
    putString("username", settings.username)
}

internal fun loadAuthSettings(context: Context): TastyAuthSettings = with(prefs(context)) {
    TastyAuthSettings(string("base_url"), string("token"), string("username"))
}

internal fun saveRestaurantName(context: Context, name: String) = save(context) { putString("restaurant_name", name) }

internal fun loadRestaurantName(context: Context): String = prefs(context).string("restaurant_name")

internal fun saveRestaurantAddress(context: Context, address: String) = save(context) { putString("restaurant_address", address) }

internal fun loadRestaurantAddress(context: Context): String = prefs(context).string("restaurant_address")

internal fun saveRestaurantLocationId(context: Context, id: String) = save(context) { putString("restaurant_location_id", id) }

internal fun loadRestaurantLocationId(context: Context): String = prefs(context).string("restaurant_location_id")

internal fun savePrinterSettings(context: Context, settings: PrinterSettings) = save(context) {
    putString("printer_ip", settings.ipAddress)
    putInt("printer_port", settings.port)
    putInt("printer_copies", settings.copies)
    putString("printer_connection", settings.connectionType.name)
    putString("printer_internal_provider", settings.internalProvider)
    putInt("printer_feed_dots", settings.receiptFeedExtraDots)
    putInt("printer_width_dots", settings.receiptWidthDots)
}

internal fun loadPrinterSettings(context: Context): PrinterSettings = with(prefs(context)) {
    val default = PrinterSettings(ipAddress = "", port = 9100)
    PrinterSettings(
        ipAddress = string("printer_ip"),
        port = getInt("printer_port", default.port),
        copies = getInt("printer_copies", default.copies),
        connectionType = enumById("printer_connection", default.connectionType) { it.name },
        internalProvider = string("printer_internal_provider"),
        receiptFeedExtraDots = getInt("printer_feed_dots", default.receiptFeedExtraDots),
        receiptWidthDots = getInt("printer_width_dots", default.receiptWidthDots)
    )
}

internal fun saveAutoAcceptSettings(context: Context, settings: AutoAcceptSettings) = save(context) {
    putBoolean("auto_accept", settings.enabled)
    putBoolean("auto_accept_delivery", settings.deliveryEnabled)
    putBoolean("auto_accept_pickup", settings.pickupEnabled)
    putBoolean("auto_accept_table", settings.tableEnabled)
    putInt("auto_accept_delivery_minutes", settings.deliveryMinutes)
    putInt("auto_accept_pickup_minutes", settings.pickupMinutes)
    putInt("auto_accept_table_minutes", settings.tableMinutes)
}

internal fun loadAutoAcceptSettings(context: Context): AutoAcceptSettings = with(prefs(context)) {
    val default = AutoAcceptSettings()
    AutoAcceptSettings(
        enabled = getBoolean("auto_accept", default.enabled),
        deliveryEnabled = getBoolean("auto_accept_delivery", default.deliveryEnabled),
        pickupEnabled = getBoolean("auto_accept_pickup", default.pickupEnabled),
        tableEnabled = getBoolean("auto_accept_table", default.tableEnabled),
        deliveryMinutes = getInt("auto_accept_delivery_minutes", default.deliveryMinutes),
        pickupMinutes = getInt("auto_accept_pickup_minutes", default.pickupMinutes),
        tableMinutes = getInt("auto_accept_table_minutes", default.tableMinutes)
    )
}

internal fun saveOrderAlertSettings(context: Context, settings: OrderAlertSettings) = save(context) {
    putString("alert_tone", settings.toneKey)
    putInt("alert_volume", settings.volumePercent)
}

internal fun loadOrderAlertSettings(context: Context): OrderAlertSettings = with(prefs(context)) {
    val default = OrderAlertSettings()
    OrderAlertSettings(getString("alert_tone", null) ?: default.toneKey, getInt("alert_volume", default.volumePercent))
}

internal fun saveAppLanguage(context: Context, language: AppLanguage) = save(context) { putString("app_language", language.code) }

internal fun loadAppLanguage(context: Context): AppLanguage =
    prefs(context).enumById("app_language", AppLanguage.DE) { it.code }

internal fun saveAppLayoutMode(context: Context, mode: AppLayoutMode) = save(context) { putString("app_layout_mode", mode.key) }

internal fun loadAppLayoutMode(context: Context): AppLayoutMode =
    prefs(context).enumById("app_layout_mode", AppLayoutMode.AUTOMATIC) { it.key }

internal fun saveReservationsEnabled(context: Context, enabled: Boolean) = save(context) { putBoolean("reservations_enabled", enabled) }

internal fun loadReservationsEnabled(context: Context): Boolean = prefs(context).getBoolean("reservations_enabled", false)

/** Online means the active network has internet access that the system has validated. */
internal fun hasInternetConnection(context: Context): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
