/*
 * Holds a server base address, token and username, and derives the login state and every API
 * endpoint address from them on each access.
 */
package com.example.printer

data class TastyAuthSettings(
    val baseUrl: String = "",
    val token: String = "",
    val username: String = "",
) {
    /**
     * The username plays no part here; a blank or whitespace-only base address or token counts as
     * logged out.
     */
    val isLoggedIn: Boolean
        get() = baseUrl.isNotBlank() && token.isNotBlank()

    /**
     * trimEnd removes every trailing slash, so a base ending in "//" still gives a single slash
     * before "api/orders".
     */
    val ordersUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/orders"

    val reservationsUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/reservations"

    val tokenUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/token"

    val locationsUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/locations"

    val restaurantAvailabilityUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/restaurant-availability"

    val menusUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/menus"

    val categoriesUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/categories"

    val menuOptionsUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/menu_options"

    val menuItemOptionsUrl: String
        get() = "${baseUrl.trimEnd('/')}/api/menu_item_options"
}
