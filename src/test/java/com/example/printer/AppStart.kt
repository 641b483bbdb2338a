/*
 * Runs the whole app once under Robolectric and checks nothing. Two script processes are opened in
 * nested use blocks, so the printer process closes before the order server, and both close only
 * after the screenshot is written. Printer settings are saved before the activity launches, the
 * login dialog is filled in by test tag, and the run waits for the first order row before it
 * copies the window to a PNG.
 */
package com.example.printer

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * Starts the app as its users run it, with Robolectric as its host: the order server and printer
 * stand-ins of stubs/ run, the device is online and its printer set to the stand-in, MainActivity
 * starts and is logged in through its login dialog. Leaves app/target/start-screen.png.
 * Not a test (README: the start command).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * An empty rule launches nothing, so settings and network state can be prepared before
     * MainActivity starts at the launch below.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() = StubProcess("order_server.py").use { server ->
        StubProcess("printer_server.py").use { printer ->
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
            // Gives the active network the internet and validated capabilities, so any
            // connectivity check the app makes reads it as online.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            savePrinterSettings(context, PrinterSettings("127.0.0.1", printer.port))
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            rule.onNodeWithTag("login-url").performTextReplacement(server.url)
            rule.onNodeWithTag("login-user").performTextReplacement("demo")
            rule.onNodeWithTag("login-password").performTextReplacement("demo123")
            rule.onNodeWithTag("login-button").performClick()
            // Row 101 appears once login has succeeded and the order feed has loaded, and up to 15
            // seconds are allowed for that.
            rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("row-101")).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { activity ->
                val window = activity.window
                val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
                // The copy reports back through a main-looper handler, so the file is written only
                // when that looper runs.
                PixelCopy.request(window, bitmap, {
                    File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }, Handler(Looper.getMainLooper()))
            }
            // Runs the queued PixelCopy callback before the use blocks close the processes, since
            // without this step the PNG may never be written.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
