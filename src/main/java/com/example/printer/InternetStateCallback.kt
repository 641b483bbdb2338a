/*
 * Keeps a Compose boolean state in step with internet reachability: availability and loss events
 * recheck through hasInternetConnection, while capability changes read the reported capabilities
 * directly.
 */
package com.example.printer

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.runtime.MutableState

class InternetStateCallback(
    private val state: MutableState<Boolean>,
    private val context: Context
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        state.value = hasInternetConnection(context)
    }

    override fun onLost(network: Network) {
        state.value = hasInternetConnection(context)
    }

    /**
     * Both flags are required, so a network offering internet but not yet validated sets the state
     * to false.
     */
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        state.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
