/*
 * Checks the menu screen reached through the drawer: category counts, expanding categories, and
 * the switches for items, options and values. Each switch change is verified by refetching from
 * the server process. Login and language are stored while the test instance is built, before the
 * rule launches MainActivity, so the app starts signed in and in English.
 */
package com.example.printer

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The tall h1000dp screen lets more catalog rows fit without scrolling.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp")
class MenuScreenTest {
    private val server = StubProcess("order_server.py")
    /**
     * Logs in directly against the server, so the screen starts past the login dialog; the same
     * token is reused for the server-side checks.
     */
    private val auth = loginToTastyIgniter(server.url, "demo", "demo123").also {
        saveAuthSettings(RuntimeEnvironment.getApplication(), it)
        saveAppLanguage(RuntimeEnvironment.getApplication(), AppLanguage.EN)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.close()

    /** Opens the menu screen through the drawer and expands [category]. */
    private fun showMenu(category: String) {
        compose.onNodeWithTag("menu").performClick()
        compose.onNodeWithText("Menu").performClick()
        waitFor(category)
        compose.onNodeWithText(category).performClick()
    }

    /**
     * Polls for up to 5 seconds, since the catalog arrives from the server after the screen opens.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the switch found by its content description, then polls until it asserts the wanted
     * state.
     */
    private fun switchTo(name: String, on: Boolean) {
        compose.onNodeWithContentDescription(name).performClick()
        compose.waitUntil(5000) {
            runCatching { compose.onNodeWithContentDescription(name).run { if (on) assertIsOn() else assertIsOff() } }.isSuccess
        }
    }

    @Test
    fun catalogShowsCategoriesAndSwitchedItemIsOffOnServer() {
        showMenu("Pizza (2)")
        compose.onNodeWithText("Pasta (2)").assertExists()
        compose.onNodeWithText("Drinks (1)").assertExists()
        compose.onNodeWithText("Pizza Salami").assertExists()
        compose.onNodeWithText("Pasta").performClick()
        compose.onNodeWithText("Lasagne").assertExists()
        switchTo("Pizza Margherita", false)
        assertEquals(false, fetchTastyIgniterMenus(auth).first { it.name == "Pizza Margherita" }.isEnabled)
    }

    @Test
    fun optionAndValueSwitchedOnServer() {
        showMenu("Extras")
        switchTo("Extras", false)
        switchTo("Ham", true)
        val extras = fetchTastyIgniterMenuOptions(auth).first { it.name == "Extras" }
        assertEquals(false, extras.isEnabled)
        assertEquals(true, extras.values.first { it.name == "Ham" }.isEnabled)
    }

    @Test
    fun refusedSwitchStaysWithMessage() {
        showMenu("Pizza (2)")
        // With the server process gone the switch request fails, so the switch stays on and a
        // message appears.
        server.close()
        compose.onNodeWithContentDescription("Pizza Margherita").performClick()
        waitFor("Not changed")
        compose.onNodeWithContentDescription("Pizza Margherita").assertIsOn()
    }
}
