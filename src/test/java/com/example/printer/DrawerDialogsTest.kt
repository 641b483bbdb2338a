/*
 * Drives MainActivity's login dialog, QR login, first-start requests and drawer entries against an
 * order_server.py process. Each test checks both the screen and what the load functions return
 * afterwards. The compose rule launches the activity before each test, and each test instance gets
 * its own server process, which stop closes afterwards. Login, loading and printing finish
 * asynchronously, so the helpers poll with waitFor, and loggedIn additionally waits for the saved
 * auth state.
 */
package com.example.printer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.client.android.Intents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DrawerDialogsTest {
    private val server = StubProcess("order_server.py")

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter is used because the rule's activity exists only after the rule has launched it.
     */
    private val context get() = rule.activity

    @After
    fun stop() = server.close()

    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000, condition)
    /**
     * Matches substrings, so a message counts as shown even when it is part of a longer text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Turns a throwing assertion into a Boolean, so that waitUntil can poll a switch until it
     * reaches a state.
     */
    private fun passes(check: () -> Unit) = runCatching(check).isSuccess

    private fun logIn(password: String = "demo123") {
        rule.onNodeWithTag("login-url").performTextReplacement(server.url)
        rule.onNodeWithTag("login-user").performTextReplacement("demo")
        rule.onNodeWithTag("login-password").performTextReplacement(password)
        rule.onNodeWithTag("login-button").performClick()
    }

    private fun loggedIn() {
        logIn()
        waitFor { loadAuthSettings(context).isLoggedIn }
    }

    private fun drawer(entry: String) {
        rule.onNodeWithTag("menu").performClick()
        // Scrolls first, since lower drawer entries may lie outside the visible area.
        rule.onNodeWithText(entry).performScrollTo().performClick()
    }

    @Test
    fun loginRefusesEmptyFieldAndBadPasswordThenLoadsTheRestaurant() {
        // An empty password gets a message before any request is made, while a wrong one reaches
        // the server and is refused without saving a login.
        logIn(password = "")
        waitFor { shown("Enter server, username and password") }
        logIn(password = "wrong")
        waitFor { shown("Login refused") }
        assertFalse(loadAuthSettings(context).isLoggedIn)
        logIn()
        // A successful login also stores the restaurant name, address and location id sent by the
        // server.
        waitFor { loadRestaurantName(context) == "Trattoria Demo" }
        rule.onNodeWithTag("login-url").assertDoesNotExist()
        assertEquals("Marktplatz 1, 10178 Berlin" to "1", loadRestaurantAddress(context) to loadRestaurantLocationId(context))
    }

    @Test
    fun scannedQrCodeLogsIn() {
        // The query form is split into base URL, user and password, and text in any other form
        // yields null.
        assertEquals(QrLoginFormValues("https://h/p", "u", "pw"), parseQrLoginFormValues("https://h/p?user=u&password=pw"))
        assertNull(parseQrLoginFormValues("WIFI:S:net;;"))
        val activity = shadowOf(context)
        // Without camera permission the first tap only requests it; the second tap, after the
        // grant, starts the scanner for a result.
        rule.onNodeWithText("QR-Code scannen").performClick()
        assertEquals(Manifest.permission.CAMERA, activity.lastRequestedPermission.requestedPermissions.single())
        shadowOf(context.application).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithText("QR-Code scannen").performClick()
        val scan = activity.nextStartedActivityForResult.intent
        // The scan result handed back is JSON rather than the query form, and the app logs in with
        // it.
        val text = """{"url":"${server.url}","user":"demo","password":"demo123"}"""
        activity.receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        waitFor { loadAuthSettings(context).isLoggedIn }
    }

    @Test
    fun firstStartAsksForBluetoothThenNotifications() {
        val activity = shadowOf(context)
        // Request code 811 is used for the permission request and again for the activity started
        // after it; once that activity returns OK, the next one uses 812.
        assertEquals(811, activity.lastRequestedPermission.requestCode)
        val bluetooth = activity.nextStartedActivityForResult
        assertEquals(811, bluetooth.requestCode)
        activity.receiveResult(bluetooth.intent, Activity.RESULT_OK, null)
        assertEquals(812, activity.nextStartedActivityForResult.requestCode)
    }

    @Test
    fun printerScanTestPrintsSaveAndDailyReportReachThePrinter() = StubProcess("printer_server.py", "--out", "target/prints-drawer").use { printer ->
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val loopback = LinkProperties().apply { addLinkAddress(LinkAddress("127.0.0.1/8")) }
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, loopback)
        loggedIn()
        drawer("Drucker")
        rule.onNodeWithTag("printer-port").performTextReplacement("${printer.port}")
        rule.onNodeWithText("Suchen").performClick()
        waitFor { shown("127.0.0.1:${printer.port}") }
        rule.onNodeWithText("127.0.0.1:${printer.port}").performClick()
        rule.onNodeWithText("Testdruck").performScrollTo().performClick()
        // The printer process numbers the jobs it receives, so the test print is job 1, the width
        // test is job 2 and the report is job 3.
        waitFor { "job 1" in printer.output }
        rule.onNodeWithText("58 mm").performScrollTo().performClick()
        rule.onNodeWithText("Breitentest").performScrollTo().performClick()
        waitFor { "job 2" in printer.output }
        rule.onNodeWithText("Speichern").performClick()
        // Choosing 58 mm is saved as a receipt width of 384 dots.
        assertEquals(PrinterSettings("127.0.0.1", printer.port, receiptWidthDots = 384), loadPrinterSettings(context))
        drawer("Daily Report")
        waitFor { shown("Serverbericht geladen") }
        rule.onNodeWithTag("report-print").performClick()
        waitFor { "job 3" in printer.output }
    }

    @Test
    fun restaurantClosesAndOpens() {
        loggedIn()
        rule.onNodeWithTag("menu").performClick()
        val open = rule.onNodeWithText("Restaurant geöffnet")
        // The switch state comes from the server after login, so the test polls until the switch
        // reads on.
        waitFor { passes { open.assertIsOn() } }
        open.performClick()
        waitFor { passes { open.assertIsOff() } }
        assertFalse(fetchRestaurantAvailability(loadAuthSettings(context), ""))
        open.performClick()
        waitFor { passes { open.assertIsOn() } && fetchRestaurantAvailability(loadAuthSettings(context), "") }
    }

    @Test
    fun languageAndLayoutSwitchTheScreen() {
        loggedIn()
        drawer("Kasse")
        // The cash-register layout shows its list and the German button text before the language
        // is switched.
        waitFor { rule.onAllNodesWithTag("cash-register-list").fetchSemanticsNodes().isNotEmpty() && shown("Annehmen") }
        drawer("English")
        waitFor { shown("Accept") }
        assertEquals(AppLayoutMode.CASH_REGISTER to AppLanguage.EN, loadAppLayoutMode(context) to loadAppLanguage(context))
    }
}
