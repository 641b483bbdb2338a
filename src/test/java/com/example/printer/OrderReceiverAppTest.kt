/*
 * Runs MainActivity against an order_server.py process and a printer_server.py process that writes
 * into a temporary directory, and checks each order action both on screen and on the server. Every
 * test goes through launch, which stores the login, printer, language, layout, reservation and
 * auto-accept settings, marks the network online and waits for order row 101. Server state is then
 * read back through a fresh feed request, and printed receipts through the printer process output,
 * each polled for up to 15 seconds.
 */
package com.example.printer

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.starmicronics.starioextension.DisplayCommandBuilder
import com.starmicronics.starioextension.IDisplayCommandBuilder
import com.starmicronics.starioextension.StarIoExt
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.nio.file.Files

/** The main screen's order jobs, clicked in the running app against the server and printer stand-ins. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
class OrderReceiverAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = StubProcess("order_server.py")
    private val printer = StubProcess("printer_server.py", "--out", Files.createTempDirectory("prints").toString())
    /**
     * Logs in once at construction; the token is both saved for the app and used for the feed
     * checks.
     */
    private val auth = loginToTastyIgniter(server.url, "demo", "demo123")

    @After
    fun stop() {
        server.close()
        printer.close()
    }

    private fun launch(layout: AppLayoutMode = AppLayoutMode.COMPACT, autoAccept: Boolean = false): ActivityScenario<MainActivity> {
        saveAuthSettings(context, auth)
        savePrinterSettings(context, PrinterSettings("127.0.0.1", printer.port))
        saveAppLanguage(context, AppLanguage.EN)
        saveAppLayoutMode(context, layout)
        saveReservationsEnabled(context, true)
        saveAutoAcceptSettings(context, AutoAcceptSettings(enabled = autoAccept))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Returns only after row 101 shows, so every test starts with the feed loaded.
        return ActivityScenario.launch(MainActivity::class.java).also { waitForTag("row-101") }
    }

    private fun waitForTag(tag: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requests the feed with reservations included, so ids such as reservation-1 are found as
     * well.
     */
    private fun serverStatus(id: String) = fetchTastyIgniterOrderFeed(auth, true).first { it.id == id }.status

    private fun waitForServer(id: String, status: OrderStatus) = rule.waitUntil(15_000) { serverStatus(id) == status }

    private fun waitForPrint(text: String) = rule.waitUntil(15_000) { printer.output.contains(text) }

    private fun click(tag: String) {
        waitForTag(tag)
        // Scrolling fails for nodes outside a scrollable container, so that failure is ignored and
        // the click still happens.
        rule.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
    }

    @Test
    fun startShowsTheFeedAndSavedSettingsComeBack() {
        val scenario = launch()
        waitForTag("row-reservation-1")
        rule.onNodeWithText("Trattoria Demo").assertExists()
        // The saved settings must survive recreating the activity, so the restaurant name shows
        // again once the feed reloads.
        scenario.recreate()
        waitForTag("row-103")
        rule.onNodeWithText("Trattoria Demo").assertExists()
    }

    @Test
    fun acceptWithReadyTimePrintsAndMovesTheOrder() {
        launch()
        click("row-101")
        click("accept-101")
        // The accept dialog's plus button changes the ready time before confirming, and the
        // printed output is then expected to contain Anna.
        click("plus")
        rule.onNodeWithTag("minutes").assertExists()
        click("accept-ok")
        waitForServer("101", OrderStatus.IN_PROGRESS)
        waitForPrint("Anna")
        click("row-101")
        click("ready-101")
        waitForServer("101", OrderStatus.READY)
    }

    @Test
    fun acceptRefusedByTheServerKeepsTheOrderNew() {
        launch()
        // The server process is closed after the feed has loaded, so the accept request fails and
        // the order keeps its accept button.
        server.close()
        click("row-101")
        click("accept-101")
        click("accept-ok")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Server error", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("accept-101").assertExists()
    }

    @Test
    fun rejectWithReasonAndPrint() {
        launch()
        click("row-103")
        click("print-103")
        waitForPrint("Carla")
        // Rejecting asks for a reason, and choosing busy marks the order MISSED on the server.
        click("reject-103")
        click("reason-busy")
        waitForServer("103", OrderStatus.MISSED)
    }

    @Test
    fun autoAcceptAcceptsNewOrdersWithoutTheDialog() {
        launch(autoAccept = true)
        // With auto-accept on, both new orders turn IN_PROGRESS on the server without any dialog
        // being confirmed, and order 103 is printed.
        waitForServer("101", OrderStatus.IN_PROGRESS)
        waitForServer("103", OrderStatus.IN_PROGRESS)
        waitForPrint("Carla")
    }

    @Test
    fun reservationAcceptAndReject() {
        launch()
        click("row-reservation-1")
        // A reservation is accepted with one tap, while rejecting it needs the confirmation
        // button.
        click("accept-reservation-1")
        waitForServer("reservation-1", OrderStatus.IN_PROGRESS)
        click("row-reservation-2")
        click("reject-reservation-2")
        click("reservation-reject-ok")
        waitForServer("reservation-2", OrderStatus.MISSED)
    }

    @Test
    fun cashRegisterLayoutShowsTheSelectedOrder() {
        launch(AppLayoutMode.CASH_REGISTER)
        click("row-103")
        // The cash-register layout shows the selected order under its order tag, and accepting
        // from there still opens the dialog.
        waitForTag("order-103")
        click("accept-103")
        waitForTag("accept-ok")
    }

    @Test
    fun allViewTabsAndMissed() {
        launch()
        click("menu")
        rule.onNodeWithText("All").performScrollTo().performClick()
        click("tab-MISSED")
        waitForTag("order-104")
        click("tab-NEW")
        waitForTag("accept-101")
        // In the NEW tab an order offers accept and mark-missed, but no reject.
        rule.onNodeWithTag("reject-101").assertDoesNotExist()
        click("missed-101")
        waitForServer("101", OrderStatus.MISSED)
    }

    @Test
    fun customerDisplayCommandsHoldTheBitmapColumns() {
        val builder = DisplayCommandBuilder()
        val black = Bitmap.createBitmap(160, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }
        builder.appendBitmap(black, false)
        builder.appendLineFeed()
        val commands = builder.commands
        // A 160 × 40 bitmap at one bit per pixel takes 6400 / 8 = 800 bytes, and an all-black
        // bitmap gives only zero bytes here.
        assertEquals(listOf(27, 32), commands[0].map { it.toInt() })
        assertTrue(commands[1].size == 800 && commands[1].all { it == 0.toByte() })
        // getCommands joins the parts: 2 header bytes, 800 bitmap bytes and the line feed make
        // 803.
        assertEquals(803, builder.getCommands().size)
        val calls = { it: IDisplayCommandBuilder ->
            it.appendClearScreen(); it.appendHomePosition(); it.appendDeleteToEndOfLine()
            listOf(true, false).forEach(it::appendTurnOn)
            IDisplayCommandBuilder.CursorMode.values().forEach(it::appendCursorMode)
            IDisplayCommandBuilder.ContrastMode.values().forEach(it::appendContrastMode)
            IDisplayCommandBuilder.CodePageType.values().forEach(it::appendCodePage)
            it.appendUserDefinedCharacter(1, 2, ByteArray(16) { 7 }); it.appendUserDefinedCharacter(5, 9, null)
            it.commands
        }
        // The same call sequence, covering every cursor, contrast and code page value, must give
        // byte-for-byte the same output from the SCD222 builder created by StarIoExt and from
        // DisplayCommandBuilder.
        assertArrayEquals(calls(StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222)), calls(DisplayCommandBuilder()))
    }
}
