/*
 * Hosts the Compose UI and asks for runtime permissions one at a time. Bluetooth connect comes
 * first on Android 12+, then notifications on Android 13+ once the Bluetooth answer arrives under
 * request code 811. While started, the activity marks the app visible in OrderForegroundState and
 * the order-alert helpers, and it stops any running order monitor alert. onStop clears both
 * visibility flags again.
 */
package com.example.printer

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only one permission request can be open at a time: notifications wait for the Bluetooth answer.
        if (!requestBluetoothConnectPermissionIfNeeded()) requestOrderNotificationPermissionIfNeeded()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableEdgeToEdge()
        setContent {
            themedAppContent()
        }
    }

    private fun requestBluetoothConnectPermissionIfNeeded(): Boolean {
        // Below Android 12 no Bluetooth runtime permission is asked, so returning false lets
        // notifications be requested right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        val hasPermission = checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            requestPermissions(arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT), 811)
        }
        // Returns true only when a dialog was just opened, so the caller defers the notification
        // request until onRequestPermissionsResult.
        return !hasPermission
    }

    private fun requestOrderNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val hasPermission = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 812)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs whether Bluetooth was granted or denied; only the 811 answer chains onward, so the
        // 812 result ends the sequence.
        if (requestCode == 811) requestOrderNotificationPermissionIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        OrderForegroundState.setAppVisible(true)
        setAppVisibleForOrderAlert(applicationContext, true)
        stopOrderMonitorAlert(applicationContext)
    }

    override fun onStop() {
        OrderForegroundState.setAppVisible(false)
        setAppVisibleForOrderAlert(applicationContext, false)
        super.onStop()
    }
}
