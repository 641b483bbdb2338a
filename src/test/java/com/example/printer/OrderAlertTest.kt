/*
 * Checks the order alert's sound and notification paths, plus round trips of the saved settings. A
 * TestScope supplies virtual time for the looping alert, and handle holds the alert started while
 * the app is visible. Every MediaPlayer the code creates is recorded through a Robolectric create
 * listener, so the tests can inspect its data source, volume and state. setAppVisibleForOrderAlert
 * moves a running alert between the player and a notification.
 */
package com.example.printer

import android.app.Application
import android.app.NotificationManager
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class OrderAlertTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = TestScope()
    private val handle = mutableStateOf<RepeatingOrderAlert?>(null)
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * This is the resource URI of the bell_2 tone saved in tone(), and it is used to check both
     * the player and the notification channel.
     */
    private val toneUri get() = "android.resource://${context.packageName}/${R.raw.bell_2}"

    @Before
    fun tone() {
        saveOrderAlertSettings(context, OrderAlertSettings("bell_2", 40))
        // Gives every data source media info with a 1000 ms duration, which the shadow player
        // needs in order to accept it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    @Test
    fun repeatingAlertPlaysChosenToneInOneLoop() {
        startVisibleOrderAlert(context, scope, handle)
        startVisibleOrderAlert(context, scope, handle)
        // The second visible start reuses the alert held in handle, while the direct start adds
        // its own, so two players exist.
        RepeatingOrderAlert(context, scope).start()
        scope.runCurrent()
        assertEquals(2, players.size)
        val player = players.first()
        assertEquals(DataSource.toDataSource(toneUri), player.dataSource)
        // The saved volume of 40 is applied to the player as 0.4.
        assertEquals(0.4f, player.leftVolume)
        assertEquals(State.STARTED, player.state)

        // Stopping all alerts ends both players, including the one not kept in handle, and after
        // 30 s of virtual time no new player has been created.
        stopAllOrderAlerts(context, handle)
        scope.advanceTimeBy(30_000)
        assertEquals(2, players.size)
        assertEquals(listOf(State.END, State.END), players.map { it.state })
    }

    @Test
    fun monitorAlertOnlyInBackgroundAndEndsOnReturn() {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val shown = shadowOf(manager)
        OrderForegroundState.setAppVisible(true)
        startOrderMonitorAlert(context)
        // While the app is visible the monitor alert posts no notification; in the background it
        // posts one on the orders channel with the chosen tone.
        assertEquals(0, shown.size())
        OrderForegroundState.setAppVisible(false)
        startOrderMonitorAlert(context)
        assertEquals("orders", shown.allNotifications.single().channelId)
        assertEquals(toneUri, manager.getNotificationChannel("orders").sound.toString())
        setAppVisibleForOrderAlert(context, true)
        assertEquals(0, shown.size())

        startVisibleOrderAlert(context, scope, handle)
        scope.runCurrent()
        // Going to the background ends the playing alert and posts the notification instead;
        // returning cancels the notification and starts a new player.
        setAppVisibleForOrderAlert(context, false)
        assertEquals(State.END, players.single().state)
        assertEquals(1, shown.size())
        setAppVisibleForOrderAlert(context, true)
        scope.runCurrent()
        assertEquals(0, shown.size())
        assertEquals(State.STARTED, players.last().state)
    }

    @Test
    fun savedSettingsComeBack() {
        // Before anything is saved, the printer settings load as an empty host with port 9100.
        assertEquals(PrinterSettings("", 9100), loadPrinterSettings(context))
        val auth = TastyAuthSettings("https://a", "t", "u")
        val printer = PrinterSettings("10.0.0.9", 1, 2, PrinterConnectionType.USB, "x", 24, 576)
        val autoAccept = AutoAcceptSettings(true, false, true, false, 30, 15, 25)
        saveAuthSettings(context, auth)
        saveRestaurantName(context, "Roma")
        saveRestaurantAddress(context, "Main St")
        saveRestaurantLocationId(context, "7")
        savePrinterSettings(context, printer)
        saveAutoAcceptSettings(context, autoAccept)
        saveAppLanguage(context, AppLanguage.IT)
        saveAppLayoutMode(context, AppLayoutMode.CASH_REGISTER)
        saveReservationsEnabled(context, true)
        assertEquals(
            listOf(auth, "Roma", "Main St", "7", printer, autoAccept, AppLanguage.IT, AppLayoutMode.CASH_REGISTER, true),
            listOf(
                loadAuthSettings(context), loadRestaurantName(context), loadRestaurantAddress(context),
                loadRestaurantLocationId(context), loadPrinterSettings(context), loadAutoAcceptSettings(context),
                loadAppLanguage(context), loadAppLayoutMode(context), loadReservationsEnabled(context)
            )
        )
    }

    @Test
    fun unknownToneKeyFallsBackToFirstTone() {
        assertEquals(ORDER_ALERT_TONES.first(), toOrderAlertTone("gone"))
    }
}
