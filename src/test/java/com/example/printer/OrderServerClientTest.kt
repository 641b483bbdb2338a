/*
 * Calls the order server client functions directly against an order_server.py process, without any
 * screen. A login made at construction supplies the token for every request. feed() indexes a
 * fresh order feed by id, so a test can compare states before and after its updates. The last test
 * builds JSON pages by hand to check how parsing maps the status fields.
 */
package com.example.printer

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.math.BigDecimal

@RunWith(AndroidJUnit4::class)
class OrderServerClientTest {
    private val server = StubProcess("order_server.py")
    private val auth = loginToTastyIgniter(server.url, "demo", "demo123")

    @After
    fun stop() = server.close()

    private fun feed(reservations: Boolean = true) = fetchTastyIgniterOrderFeed(auth, reservations).associateBy { it.id }

    @Test
    fun loginRefusesBadPasswordAndEmptyFields() {
        assertTrue(auth.isLoggedIn)
        // A wrong password fails with a message that is not blank, and an empty password fails as
        // well.
        assertFalse(MultilockinAuthClient(server.url).login("demo", "wrong").exceptionOrNull()!!.message.isNullOrBlank())
        assertTrue(MultilockinAuthClient(server.url).login("demo", "").isFailure)
        assertTrue(runCatching { fetchTastyIgniterLocation(auth.copy(token = "")) }.isFailure)
        // A trailing slash on the server URL does not double the slash in the orders URL.
        assertEquals("${server.url}/api/orders", loginToTastyIgniter(server.url + "/", "demo", "demo123").ordersUrl)
    }

    @Test
    fun feedBringsEveryOrderPageAndReservationsOnlyWhenEnabled() {
        // Without reservations the feed holds the five orders 101 to 105 in order; with them, two
        // reservations make seven.
        assertEquals(listOf("101", "102", "103", "104", "105"), feed(false).keys.toList())
        val all = feed()
        assertEquals(7, all.size)
        val reservation = all.getValue("reservation-1")
        assertEquals(OrderStatus.NEW, reservation.status)
        assertEquals(4, reservation.reservationPayload!!.guestNum)
        val order = all.getValue("101")
        // Amounts are formatted with a comma as the decimal separator and a trailing euro sign.
        assertEquals("24,90 €", order.total)
        assertEquals("Hauptstrasse 5, 2. OG", order.addressLine)
        assertEquals(OrderOption("1", "Size", "Large", "1,00 €"), order.lines[0].options[0])
    }

    @Test
    fun orderAndReservationUpdatesShowInTheNextFeed() {
        val before = feed()
        // Builds a ready time 30 minutes from now, and the accepted copy of order 101 carries it
        // to the server.
        val choice = acceptanceTimeChoice(30, System.currentTimeMillis(), AppLanguage.EN)
        updateOrderAcceptanceOnServer(before.getValue("101").accepted(choice), choice, auth)
        updateOrderStatusOnServer(before.getValue("102"), OrderStatus.READY, auth)
        updateOrderStatusOnServer(before.getValue("103"), OrderStatus.MISSED, auth, 9, "Closed")
        // The given status id 9 is kept, while MISSED sent without an id is stored as 10.
        updateOrderStatusOnServer(before.getValue("105"), OrderStatus.MISSED, auth)
        updateReservationConfirmationOnServer(before.getValue("reservation-1"), auth)
        updateReservationCancellationOnServer(before.getValue("reservation-2"), auth)
        val after = feed()
        assertEquals(OrderStatus.IN_PROGRESS, after.getValue("101").status)
        assertEquals(choice.displayReadyAt, after.getValue("101").readyAt)
        assertEquals(OrderStatus.READY, after.getValue("102").status)
        assertEquals(9, after.getValue("103").statusId)
        assertEquals(10, after.getValue("105").statusId)
        assertEquals(OrderStatus.IN_PROGRESS, after.getValue("reservation-1").status)
        assertEquals(OrderStatus.MISSED, after.getValue("reservation-2").status)
    }

    @Test
    fun locationAndAvailabilitySwitch() {
        val location = fetchTastyIgniterLocation(auth)
        assertEquals("Trattoria Demo", location.name)
        assertEquals(7, location.openingHours.size)
        // An empty location id still reads the availability, which starts out open.
        assertTrue(fetchRestaurantAvailability(auth, ""))
        assertEquals(false, updateRestaurantAvailabilityOnServer(auth, false, location.id).isOpen)
        assertFalse(fetchRestaurantAvailability(auth, location.id))
    }

    @Test
    fun menuItemOptionAndValueSwitchesShowOnRefetch() {
        val menu = fetchTastyIgniterMenus(auth).first { it.name == "Lasagne" }
        assertEquals("Pasta", menu.category)
        updateTastyIgniterMenuStatus(auth, menu, true)
        val option = fetchTastyIgniterMenuOptions(auth).first { it.name == "Extras" }
        assertEquals(3, option.values.size)
        updateTastyIgniterMenuOptionStatus(auth, option, false)
        updateTastyIgniterMenuOptionValueStatus(auth, option, option.values[0], false)
        assertTrue(fetchTastyIgniterMenus(auth).first { it.id == menu.id }.isEnabled)
        val refetched = fetchTastyIgniterMenuOptions(auth).first { it.id == option.id }
        assertFalse(refetched.isEnabled)
        assertFalse(refetched.values[0].isEnabled)
        // The refetched value reports its status as a string.
        assertEquals(MenuStatusFormat.STRING, refetched.values[0].statusFormat)
    }

    @Test
    fun dailyReportSumsTodaysCountedOrders() {
        // A copy of order 101 that exists only locally, under id 900, is passed in next to the
        // feed.
        val local = feed(false).getValue("101").copy(id = "900")
        val report = fetchDailyReport(auth, System.currentTimeMillis(), feed().values.toList() + local)
        assertEquals(4, report.orderCount)
        // The payment buckets add up to the whole, 3 + 1 = 4 orders and 81.00 + 15.50 = 96.50,
        // while delivery and pickup together cover only 3 of the 4.
        assertEquals(BigDecimal("96.50"), report.total)
        assertEquals(DailyReportBucket(2, BigDecimal("49.80")), report.delivery)
        assertEquals(DailyReportBucket(1, BigDecimal("15.50")), report.pickup)
        assertEquals(DailyReportBucket(3, BigDecimal("81.00")), report.cash)
        assertEquals(DailyReportBucket(1, BigDecimal("15.50")), report.online)
    }

    @Test
    fun pagesMapStatusIdsAndStatusFormats() {
        // Each attribute string becomes one entry whose id is its index, inside a data array with
        // no paging info, so totalPages stays null.
        fun page(vararg attributes: String) =
            JSONObject("""{"data":[${attributes.mapIndexed { i, a -> """{"id":"$i","attributes":{$a}}""" }.joinToString(",")}]}""")
        val orders = parseOrdersPage(page(*listOf(1, 5, 9, 10, 2, null).map { """"status_id":$it""" }.toTypedArray()))
        assertEquals(null, orders.totalPages)
        // Status id 1 maps to IN_PROGRESS, 5 to READY, 9 and 10 to MISSED, and 2 or null to NEW.
        assertEquals(
            listOf(OrderStatus.IN_PROGRESS, OrderStatus.READY, OrderStatus.MISSED, OrderStatus.MISSED, OrderStatus.NEW, OrderStatus.NEW),
            orders.orders.map { it.status }
        )
        val menus = parseMenuCatalogPage(page(""""menu_status":0""", """"status":"1"""", """"menu_status":true""", """"menu_name":"x""""))
        // The status key is taken from menu_status or status, and its format follows the JSON
        // type; with no key, an item counts as enabled in BOOLEAN format.
        assertEquals(
            listOf(Triple(false, "menu_status", MenuStatusFormat.NUMBER), Triple(true, "status", MenuStatusFormat.STRING),
                Triple(true, "menu_status", MenuStatusFormat.BOOLEAN), Triple(true, null, MenuStatusFormat.BOOLEAN)),
            menus.items.map { Triple(it.isEnabled, it.statusKey, it.statusFormat) }
        )
    }
}
