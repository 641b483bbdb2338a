/*
 * Compose disposal result that removes the network callback when the effect leaves composition.
 */
package com.example.printer

import android.net.ConnectivityManager

import androidx.compose.runtime.DisposableEffectResult

class InternetStateDisposable(
    private val callback: InternetStateCallback,
    private val manager: ConnectivityManager
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps an unregister failure from escaping dispose.
        runCatching { manager.unregisterNetworkCallback(callback) }
    }
}
