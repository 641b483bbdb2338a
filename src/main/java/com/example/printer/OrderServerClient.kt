/*
 * Talks to the order server over HTTP with JSON bodies and a bearer token, and turns its paged
 * resource lists into the app's orders, reservations, location, menu and option models. Every
 * network call goes through request, and every list fetch goes through allPages with pageUrl and
 * totalPages, so paging and error handling live in one place. The settings returned by the login
 * carry the token that request sends on later calls. Orders and reservations share
 * RestaurantOrder, and reservation ids get a prefix so both kinds can sit in one list and be
 * swapped by id. Status changes are PUTs of numeric status ids, and menu toggles are written back
 * in the same format the server used when they were read.
 */
package com.example.printer

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// The order server's REST client: login, orders and reservations, location and availability,
// menus and options, and the daily report. Lists come as {"data":[{"id","attributes"}]} pages.

/** One ordered item with its chosen options; prices are display texts like "8,90 €". */
data class OrderLine(
    val quantity: String,
    val name: String,
    val price: String,
    val total: String,
    val options: List<OrderOption>,
    val comment: String
)

/**
 * Order status ids come from the build configuration; a value that is not an integer makes toInt
 * throw when these top-level values are first used.
 */
private val acceptedStatusId = BuildConfig.TASTYIGNITER_ACCEPTED_STATUS_ID.toInt()
private val readyStatusId = BuildConfig.TASTYIGNITER_READY_STATUS_ID.toInt()
private val missedStatusId = BuildConfig.TASTYIGNITER_MISSED_STATUS_ID.toInt()
/**
 * Fixed ids: rejected orders map to the missed state, and reservations have their own confirmed
 * and cancelled ids. PAGE_SIZE is the pageSize sent with each page request.
 */
internal const val REJECTED_STATUS_ID = 9
private const val RESERVATION_CONFIRMED_STATUS_ID = 6
private const val RESERVATION_CANCELED_STATUS_ID = 7
private const val PAGE_SIZE = 50
private const val SERVER_DATE_TIME = "yyyy-MM-dd HH:mm"
private const val DISPLAY_DATE_TIME = "dd.MM.yyyy HH:mm:ss"
/**
 * statusField checks these in this order, so a payload with both menu_status and status is read
 * and written through menu_status.
 */
private val STATUS_KEYS = listOf("menu_status", "option_status", "status")

/**
 * Wraps the login so that a blank field, a refused login or a network error comes back as a failed
 * Result instead of a thrown exception.
 */
internal class MultilockinAuthClient(private val baseUrl: String) {
    fun login(username: String, password: String): Result<TastyAuthSettings> =
        runCatching { loginToTastyIgniter(baseUrl, username, password) }
}

/** Gets a token for the user; throws with a readable message on an empty field or a refusal. */
internal fun loginToTastyIgniter(baseUrl: String, username: String, password: String): TastyAuthSettings {
    // require throws IllegalArgumentException, and its message is this prompt in the device
    // language.
    require(baseUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
        deviceLanguage().text("Server, Benutzer und Passwort angeben", "Enter server, username and password", "Inserire server, utente e password")
    }
    val settings = TastyAuthSettings(baseUrl = baseUrl, username = username)
    val body = JSONObject().put("username", username).put("password", password).put("device_name", "printer")
    // The returned copy keeps the base URL and user and adds the "token" field of the response; a
    // response without it throws JSONException.
    return settings.copy(token = request(settings, "POST", settings.tokenUrl, body).getString("token"))
}

/** All orders, on every page, then the reservations when [reservationsEnabled]. */
internal fun fetchTastyIgniterOrderFeed(auth: TastyAuthSettings, reservationsEnabled: Boolean): List<RestaurantOrder> {
    // Reservations are fetched before orders but placed after them. Any failing page throws, so no
    // partial feed is returned.
    val reservations = if (!reservationsEnabled) emptyList() else allPages { page ->
        request(auth, "GET", pageUrl(auth.reservationsUrl, page)).let { it.resources().map(::parseReservation) to totalPages(it) }
    }
    return fetchAllOrders(auth) + reservations
}

/**
 * Shared by the feed and the daily report, so both see every page of orders.
 */
private fun fetchAllOrders(auth: TastyAuthSettings) =
    allPages { page -> parseOrdersPage(request(auth, "GET", pageUrl(auth.ordersUrl, page))).let { it.orders to it.totalPages } }

internal fun parseOrdersPage(json: JSONObject) = OrdersPage(json.resources().map(::parseOrder), totalPages(json))

private fun parseOrder(resource: JSONObject): RestaurantOrder {
    val a = resource.getJSONObject("attributes")
    val id = resource.getString("id")
    // A missing or null status_id becomes null, which maps to NEW.
    val status = orderStatusFor(a.intOrNull("status_id"))
    // take(5) keeps hours and minutes, e.g. "18:30:00" becomes "18:30".
    val orderTime = a.text("order_time").take(5)
    // The street line joins address_1 and address_2 with ", " and leaves blanks out. The city line
    // is "postcode city", trimmed. With no address object both lines are empty.
    val address = a.optJSONObject("address")?.let {
        AddressParts(
            listOf(it.text("address_1"), it.text("address_2")).filter(String::isNotBlank).joinToString(", "),
            "${it.text("postcode")} ${it.text("city")}".trim()
        )
    } ?: AddressParts("", "")
    // The id doubles as the display number "#id" and as orderNumber when it is numeric. readyAt is
    // filled from the order time only for accepted and ready orders, and money fields become
    // display texts through money.
    return RestaurantOrder(
        id = id,
        displayNumber = "#$id",
        orderNumber = id.toIntOrNull(),
        customerName = "${a.text("first_name")} ${a.text("last_name")}".trim(),
        status = status,
        statusId = a.intOrNull("status_id"),
        total = money(a.text("order_total")),
        placedAt = reformat(a.text("created_at")),
        confirmedAt = "",
        readyAt = if (status == OrderStatus.IN_PROGRESS || status == OrderStatus.READY) orderTime else "",
        address = listOf(address.streetLine, address.cityLine).filter(String::isNotBlank).joinToString(", "),
        addressLine = address.streetLine,
        cityLine = address.cityLine,
        telephone = a.text("telephone"),
        email = a.text("email"),
        note = a.text("comment"),
        isAsap = a.optBoolean("order_time_is_asap"),
        serverOrderDate = a.text("order_date"),
        serverOrderTime = orderTime,
        paymentMethod = a.text("payment"),
        deliveryMethod = a.text("order_type"),
        lines = a.optJSONArray("order_menus").objects().map { line ->
            OrderLine(
                line.text("quantity"), line.text("name"), money(line.text("price")), money(line.text("subtotal")),
                line.optJSONArray("menu_options").objects().map {
                    // Each option keeps its quantity, category, name and formatted price.
                    OrderOption(it.text("quantity"), it.text("order_option_category"), it.text("order_option_name"), money(it.text("order_option_price")))
                },
                line.text("comment")
            )
        },
        totals = a.optJSONArray("order_totals").objects().map { OrderTotalLine(it.text("code"), it.text("title"), money(it.text("value"))) },
        tableNumber = a.text("table_number"),
    )
}

/**
 * Branches are compared in order, so if two configured ids are equal the first branch wins. Null
 * and any unknown id give NEW.
 */
internal fun orderStatusFor(statusId: Int?): OrderStatus = when (statusId) {
    acceptedStatusId -> OrderStatus.IN_PROGRESS
    readyStatusId -> OrderStatus.READY
    missedStatusId, REJECTED_STATUS_ID -> OrderStatus.MISSED
    else -> OrderStatus.NEW
}

/**
 * The reservation is read into a ReservationPayload that stays on the order, because later status
 * updates need its reservation id.
 */
private fun parseReservation(resource: JSONObject): RestaurantOrder {
    val a = resource.getJSONObject("attributes")
    val payload = ReservationPayload(
        resource.getString("id"), a.intOrNull("table_id"), a.intOrNull("location_id"), a.optInt("guest_num"),
        a.text("reserve_date"), a.text("reserve_time").take(5), a.text("first_name"), a.text("last_name"),
        a.text("email"), a.text("telephone"), a.text("comment"), a.intOrNull("duration"), a.intOrNull("status_id"),
    )
    // The "reservation-" prefix keeps reservation ids apart from order ids, so replaceOrder never
    // mixes the two kinds; "R" plus the id is shown. Fields that only orders have are left empty.
    return RestaurantOrder(
        "reservation-${payload.reservationId}", "R${payload.reservationId}", null,
        "${payload.firstName} ${payload.lastName}".trim(),
        when (payload.statusId) {
            // Confirmed shows as in progress and cancelled shows as missed; any other id, or none,
            // shows as new.
            RESERVATION_CONFIRMED_STATUS_ID -> OrderStatus.IN_PROGRESS
            RESERVATION_CANCELED_STATUS_ID -> OrderStatus.MISSED
            else -> OrderStatus.NEW
        },
        payload.statusId, "", reformat(a.text("created_at")), "", "", "", "", "",
        payload.telephone, payload.email, payload.comment, false, payload.reserveDate, payload.reserveTime,
        "", "", emptyList(), emptyList(),
        tableNumber = payload.tableId?.toString().orEmpty(),
        sourceType = OrderSourceType.RESERVATION,
        reservationPayload = payload,
    )
}

/** Sends the acceptance of an order already passed through [accepted], with the chosen time. */
internal fun updateOrderAcceptanceOnServer(order: RestaurantOrder, acceptance: AcceptanceTimeChoice, authSettings: TastyAuthSettings) {
    // order.statusId is used when set, which after accepted is the accepted id; otherwise the
    // accepted id is sent. The date and time are the ready time worked out by
    // acceptanceTimeChoice.
    request(authSettings, "PUT", "${authSettings.ordersUrl}/${order.id}", JSONObject()
        .put("status_id", order.statusId ?: acceptedStatusId)
        .put("status_comment", acceptance.statusComment)
        .put("order_date", acceptance.serverDate)
        .put("order_time", acceptance.serverTime))
}

/**
 * With no explicit id, READY sends the ready id, MISSED sends the missed id, and any other status
 * sends the accepted id. A passed statusId, such as REJECTED_STATUS_ID, takes precedence over this
 * mapping.
 */
internal fun updateOrderStatusOnServer(
    order: RestaurantOrder,
    status: OrderStatus,
    auth: TastyAuthSettings,
    statusId: Int = when (status) {
        OrderStatus.READY -> readyStatusId
        OrderStatus.MISSED -> missedStatusId
        else -> acceptedStatusId
    },
    comment: String = "",
) {
    request(auth, "PUT", "${auth.ordersUrl}/${order.id}", JSONObject().put("status_id", statusId).put("status_comment", comment))
}

internal fun updateReservationConfirmationOnServer(order: RestaurantOrder, auth: TastyAuthSettings) =
    updateReservationStatus(order, auth, RESERVATION_CONFIRMED_STATUS_ID)

internal fun updateReservationCancellationOnServer(order: RestaurantOrder, auth: TastyAuthSettings) =
    updateReservationStatus(order, auth, RESERVATION_CANCELED_STATUS_ID)

private fun updateReservationStatus(order: RestaurantOrder, auth: TastyAuthSettings, statusId: Int) {
    // The !! limits this to orders that carry a reservation payload; any other order throws
    // NullPointerException here.
    request(auth, "PUT", "${auth.reservationsUrl}/${order.reservationPayload!!.reservationId}", JSONObject().put("status_id", statusId))
}

/** The first location of the account, with its opening hours. */
internal fun fetchTastyIgniterLocation(auth: TastyAuthSettings): TastyLocation =
    parseLocation(request(auth, "GET", auth.locationsUrl).resources().first())

/**
 * When the is_open attribute is absent the flag stays null, so callers can tell "unknown" from
 * "closed".
 */
private fun parseLocation(resource: JSONObject): TastyLocation {
    val a = resource.getJSONObject("attributes")
    return TastyLocation(
        resource.getString("id"), a.text("location_name"), a.text("location_email"), a.text("location_telephone"),
        a.text("location_address_1"), a.text("location_address_2"), a.text("location_city"), a.text("location_state"),
        a.text("location_postcode"), a.text("location_country_id"), a.text("location_lat"), a.text("location_lng"),
        a.text("description"), a.text("permalink_slug"), a.optJSONObject("options"),
        a.optJSONArray("working_hours").objects().map {
            // optInt makes a missing weekday read as 0.
            OpeningHour(it.optInt("weekday"), it.text("opening_time"), it.text("closing_time"), it.text("type"))
        },
        if (a.has("is_open")) a.getBoolean("is_open") else null,
    )
}

/** Whether the location (an empty [locationId]: the first one) takes orders now. */
internal fun fetchRestaurantAvailability(auth: TastyAuthSettings, locationId: String): Boolean {
    // A blank locationId sends no query parameter, which leaves the choice of location to the
    // server.
    val url = auth.restaurantAvailabilityUrl + if (locationId.isBlank()) "" else "?location_id=$locationId"
    // The answer must hold data.attributes.is_open; if any part is missing, a JSONException is
    // thrown.
    return request(auth, "GET", url).getJSONObject("data").getJSONObject("attributes").getBoolean("is_open")
}

internal fun updateRestaurantAvailabilityOnServer(authSettings: TastyAuthSettings, nextOpen: Boolean, configuredLocationId: String): TastyLocation {
    val body = JSONObject().put("is_open", nextOpen)
    // The location id is only sent when one is configured, the same as in
    // fetchRestaurantAvailability.
    if (configuredLocationId.isNotBlank()) body.put("location_id", configuredLocationId)
    // The answer's data object is read as a full location resource, so the caller gets the updated
    // location with its opening hours.
    return parseLocation(request(authSettings, "PUT", authSettings.restaurantAvailabilityUrl, body).getJSONObject("data"))
}

/** Every menu item, with its category's name. */
internal fun fetchTastyIgniterMenus(auth: TastyAuthSettings): List<MenuCatalogItem> {
    // Categories from all pages are gathered first into an id-to-name map, so each menu item can
    // then be given its category name.
    val categories = allPages { page ->
        val json = request(auth, "GET", pageUrl(auth.categoriesUrl, page))
        MenuCategoriesPage(json.resources().associate { it.getString("id") to it.getJSONObject("attributes").text("name") }, totalPages(json))
            .let { it.categoriesById.toList() to it.totalPages }
    }.toMap()
    // An item whose category_id is not in the map gets an empty category.
    return allPages { page -> parseMenuCatalogPage(request(auth, "GET", pageUrl(auth.menusUrl, page))).let { it.items to it.totalPages } }
        .map { it.copy(category = categories[it.categoryId].orEmpty()) }
}

internal fun parseMenuCatalogPage(json: JSONObject) = MenuCatalogPage(
    json.resources().map { resource ->
        val a = resource.getJSONObject("attributes")
        // The status key and format stay on the item so that updateStatus can write the toggle
        // back the same way. a.toString() keeps the raw attributes.
        val (key, format, enabled) = statusField(a)
        MenuCatalogItem(resource.getString("id"), a.text("menu_name"), "", a.text("category_id"), money(a.text("menu_price")), enabled, key, format, a.toString())
    },
    totalPages(json)
)

/** Every option with its values. */
internal fun fetchTastyIgniterMenuOptions(auth: TastyAuthSettings): List<MenuOptionItem> {
    val options = allPages { page ->
        val json = request(auth, "GET", pageUrl(auth.menuOptionsUrl, page))
        MenuOptionsPage(json.resources().map { resource ->
            val a = resource.getJSONObject("attributes")
            val (key, format, enabled) = statusField(a)
            MenuOptionItem(resource.getString("id"), a.text("option_name"), money(a.text("price")), enabled, key, format, a.toString(), emptyList())
        }, totalPages(json)).let { it.options to it.totalPages }
    }
    // Each option gets its own paged series of requests, filtered by option_id, so the number of
    // calls grows with the number of options. Any failure aborts the whole list.
    return options.map { option ->
        option.copy(values = allPages { page ->
            val json = request(auth, "GET", pageUrl("${auth.menuItemOptionsUrl}?option_id=${option.id}", page))
            MenuOptionValuesPage(json.resources().map { resource ->
                val a = resource.getJSONObject("attributes")
                val (key, format, enabled) = statusField(a)
                MenuOptionValueItem(resource.getString("id"), option.id, a.text("value"), money(a.text("price")), enabled, key, format, a.toString())
            }, totalPages(json)).let { it.values to it.totalPages }
        })
    }
}

/** The status field of a payload: its name, how its value is written, and whether it is on. */
private fun statusField(a: JSONObject): Triple<String?, MenuStatusFormat, Boolean> {
    // With none of the known keys, the item counts as enabled with BOOLEAN format, and
    // updateStatus later writes "status".
    val key = STATUS_KEYS.firstOrNull(a::has) ?: return Triple(null, MenuStatusFormat.BOOLEAN, true)
    // For example, menu_status 0 gives NUMBER and off; "1" or "TRUE" gives STRING and on; any
    // other text gives STRING and off.
    return when (val value = a.get(key)) {
        is Boolean -> Triple(key, MenuStatusFormat.BOOLEAN, value)
        is Number -> Triple(key, MenuStatusFormat.NUMBER, value.toInt() != 0)
        else -> Triple(key, MenuStatusFormat.STRING, value.toString() == "1" || value.toString().equals("true", ignoreCase = true))
    }
}

private fun updateStatus(auth: TastyAuthSettings, url: String, key: String?, format: MenuStatusFormat, enabled: Boolean) {
    // The value is written in the format it was read in: true, 1 or "1" to enable, and false, 0 or
    // "0" to disable.
    val value: Any = when (format) {
        MenuStatusFormat.BOOLEAN -> enabled
        MenuStatusFormat.NUMBER -> if (enabled) 1 else 0
        MenuStatusFormat.STRING -> if (enabled) "1" else "0"
    }
    request(auth, "PUT", url, JSONObject().put(key ?: "status", value))
}

internal fun updateTastyIgniterMenuStatus(auth: TastyAuthSettings, item: MenuCatalogItem, enabled: Boolean) =
    updateStatus(auth, "${auth.menusUrl}/${item.id}", item.statusKey, item.statusFormat, enabled)

internal fun updateTastyIgniterMenuOptionStatus(authSettings: TastyAuthSettings, item: MenuOptionItem, enabled: Boolean) =
    updateStatus(authSettings, "${authSettings.menuOptionsUrl}/${item.id}", item.statusKey, item.statusFormat, enabled)

/**
 * The value's id goes into the path and the option's id into the query.
 */
internal fun updateTastyIgniterMenuOptionValueStatus(authSettings: TastyAuthSettings, item: MenuOptionItem, value: MenuOptionValueItem, enabled: Boolean) =
    updateStatus(authSettings, "${authSettings.menuItemOptionsUrl}/${value.id}?option_id=${item.id}", value.statusKey, value.statusFormat, enabled)

/**
 * Today's orders from the server plus the local [orders] it does not list yet; missed and rejected
 * ones are not counted.
 */
internal fun fetchDailyReport(auth: TastyAuthSettings, nowMillis: Long, orders: List<RestaurantOrder>): DailyReport {
    // Midnight at the start of the day that holds nowMillis, in the device's default time zone.
    val start = Calendar.getInstance().apply {
        timeInMillis = nowMillis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // start.timeInMillis is read before apply adds a day to the same Calendar. The window
    // therefore runs from that midnight up to, but not including, the next one, so it is 23 or 25
    // hours long across a daylight saving change.
    val window = DailyReportWindow(start.timeInMillis, start.apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis)
    // Only orders are fetched, so reservations never enter the report.
    val serverOrders = fetchAllOrders(auth)
    // A local order is added only when it is a plain order whose id the server did not return, so
    // nothing is counted twice.
    val counted = (serverOrders + orders.filter { local -> local.sourceType == OrderSourceType.ORDER && serverOrders.none { it.id == local.id } })
        .filter { order ->
            val millis = runCatching { SimpleDateFormat(SERVER_DATE_TIME, Locale.US).parse("${order.serverOrderDate} ${order.serverOrderTime}")!!.time }.getOrNull()
            // An order counts only when its server date and time parse as "yyyy-MM-dd HH:mm", fall
            // inside the window and the order is not missed. Rejected server orders drop out too,
            // because orderStatusFor maps them to missed. Times that fail to parse are left out.
            order.status != OrderStatus.MISSED && millis != null && millis >= window.startMillis && millis < window.endMillis
        }
    // Each bucket holds a count and the sum of the totals, read back from their display text by
    // moneyValue.
    fun bucket(test: (RestaurantOrder) -> Boolean) =
        counted.filter(test).let { list -> DailyReportBucket(list.size, list.sumOf { moneyValue(it.total) }) }
    val all = bucket { true }
    // Payment "cod" or "cash", in any case, counts as cash. Every other method, blank included,
    // counts as online, so cash and online always add up to all.
    val isCash = { order: RestaurantOrder -> order.paymentMethod.lowercase() in setOf("cod", "cash") }
    // Delivery is whatever is neither pickup nor a table order, so table orders count in the total
    // but in neither the delivery nor the pickup bucket.
    return DailyReport(
        SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(Date(window.startMillis)),
        window.startMillis, window.endMillis, all.count, all.total,
        delivery = bucket { !isPickupMethod(it.deliveryMethod) && !isTableOrderMethod(it.deliveryMethod) },
        pickup = bucket { isPickupMethod(it.deliveryMethod) },
        cash = bucket(isCash),
        online = bucket { !isCash(it) },
    )
}

/**
 * Marks an order accepted on the device: in-progress status and the accepted id, the chosen ready
 * time, the confirmation time now in display format, and the countdown starting now.
 */
internal fun RestaurantOrder.accepted(choice: AcceptanceTimeChoice): RestaurantOrder = copy(
    status = OrderStatus.IN_PROGRESS,
    statusId = acceptedStatusId,
    readyAt = choice.displayReadyAt,
    confirmedAt = SimpleDateFormat(DISPLAY_DATE_TIME, Locale.GERMANY).format(Date()),
    countdownStartedAtMillis = System.currentTimeMillis(),
)

/**
 * Returns a new list where every entry with the same id is replaced; an id not in the list leaves
 * the list unchanged.
 */
internal fun List<RestaurantOrder>.replaceOrder(order: RestaurantOrder): List<RestaurantOrder> =
    map { if (it.id == order.id) order else it }

/**
 * A case-insensitive substring match, so "Abholung" and "Collection" both count as pickup.
 */
internal fun isPickupMethod(method: String) = listOf("collection", "pickup", "abhol").any { method.contains(it, ignoreCase = true) }

internal fun isTableOrderMethod(method: String) = listOf("table", "tisch", "dine").any { method.contains(it, ignoreCase = true) }

/**
 * Blank names, including spaces only, show as "Restaurant".
 */
internal fun restaurantDisplayName(name: String) = name.ifBlank { "Restaurant" }

/** "Ready in [minutes] from [nowMillis]", as server date and time, display time and status comment. */
internal fun acceptanceTimeChoice(minutes: Int, nowMillis: Long, language: AppLanguage): AcceptanceTimeChoice {
    // Minutes are widened to Long before multiplying. For example, 20 minutes from 18:10 gives
    // 18:30, and a time past midnight also moves the server date to the next day.
    val readyAt = Date(nowMillis + minutes * 60_000L)
    // The server time and the display time are the same "HH:mm" text in the device's time zone.
    val time = SimpleDateFormat("HH:mm", Locale.US).format(readyAt)
    return AcceptanceTimeChoice(
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(readyAt), time, time,
        language.text("Angenommen, fertig um $time", "Accepted, ready at $time", "Accettato, pronto alle $time")
    )
}

/**
 * Matches the default locale's language code against each AppLanguage code and falls back to
 * English.
 */
private fun deviceLanguage() = AppLanguage.entries.firstOrNull { it.code == Locale.getDefault().language } ?: AppLanguage.EN

/** One JSON call with the token; a non-2xx answer throws with the server's message. */
private fun request(auth: TastyAuthSettings, method: String, url: String, body: JSONObject? = null): JSONObject {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = method
        // Connecting and reading each give up with an exception after 15 seconds.
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.setRequestProperty("Accept", "application/json")
        // The Authorization header is only sent when a token is present.
        if (auth.token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer ${auth.token}")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The body is written as UTF-8, which is the default of toByteArray.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = connection.responseCode
        // Error answers are read from the error stream; when that stream is null, the text is
        // empty.
        val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        // A 401 gets its own localized message, which is checked before the generic error.
        if (code == 401) {
            throw IOException(deviceLanguage().text("Anmeldung abgelehnt", "Login refused", "Accesso rifiutato"))
        }
        // Any other non-2xx answer throws, e.g. "HTTP 422: " followed by the JSON message when
        // there is one, or else the raw body.
        if (code !in 200..299) throw IOException("HTTP $code: " + (runCatching { JSONObject(text).getString("message") }.getOrNull() ?: text))
        // A successful answer with an empty body becomes an empty JSONObject.
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    } finally {
        // Disconnect runs both on success and on every throw.
        connection.disconnect()
    }
}

/**
 * Appends with "&" when the URL already has a query. For example,
 * "…/menu_item_options?option_id=4" gets "&page=2&pageSize=50", and a URL without a query gets
 * "?page=2&pageSize=50".
 */
private fun pageUrl(url: String, page: Int) = "$url${if ('?' in url) '&' else '?'}page=$page&pageSize=$PAGE_SIZE"

/** Fetches page 1, 2, ... until the reported page count (unknown: one page). */
private fun <T> allPages(fetchPage: (Int) -> Pair<List<T>, Int?>): List<T> {
    val items = mutableListOf<T>()
    var page = 1
    // Trace with 3 pages: fetch 1, 1<3 so page becomes 2; fetch 2, 2<3 so page becomes 3; fetch 3,
    // 3<3 so the loop stops. The count is read again from each page, and null stops the loop after
    // the current page.
    do {
        val (pageItems, totalPages) = fetchPage(page)
        items += pageItems
    } while (page++ < (totalPages ?: 1))
    return items
}

/**
 * Reads meta.pagination.total_pages and gives null when any part is missing.
 */
private fun totalPages(json: JSONObject): Int? =
    json.optJSONObject("meta")?.optJSONObject("pagination")?.takeIf { it.has("total_pages") }?.getInt("total_pages")

/**
 * A missing data array gives an empty list.
 */
private fun JSONObject.resources() = optJSONArray("data").objects()

/**
 * A null array gives an empty list rather than throwing.
 */
private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }

/**
 * Missing keys and JSON nulls both give "".
 */
private fun JSONObject.text(key: String) = if (isNull(key)) "" else getString(key)

/**
 * A missing or null value gives null instead of throwing.
 */
private fun JSONObject.intOrNull(key: String) = if (isNull(key)) null else getInt(key)

/**
 * For example, "8.9" becomes "8,90 €", and text that is not a number becomes "0,00 €".
 */
private fun money(amount: String) = String.format(Locale.GERMANY, "%.2f €", amount.toBigDecimalOrNull() ?: BigDecimal.ZERO)

/**
 * Reverses money by keeping digits, commas and minus signs, so "8,90 €" becomes "8.90" and then
 * 8.90. Unreadable text counts as zero.
 */
private fun moneyValue(text: String) = text.filter { it.isDigit() || it == ',' || it == '-' }.replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO

/**
 * Turns a server timestamp with seconds into the display form; text that fails to parse is
 * returned unchanged.
 */
private fun reformat(serverDateTime: String) = runCatching {
    SimpleDateFormat(DISPLAY_DATE_TIME, Locale.GERMANY).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverDateTime)!!)
}.getOrDefault(serverDateTime)
