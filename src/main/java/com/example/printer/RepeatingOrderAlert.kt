/*
 * Repeats an order tone every ten seconds on the caller's scope until stopped, holding at most one
 * MediaPlayer per instance. start and stopAndRelease add and remove the instance in a shared
 * companion set, so stopAllActive can silence every running alert.
 */
package com.example.printer

import android.content.Context
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RepeatingOrderAlert(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val appContext = context.applicationContext
    private var job: Job? = null
    private var player: MediaPlayer? = null

    val isRunning: Boolean get() = job?.isActive == true

    fun start() {
        // A repeat start while running only reapplies the stored volume settings instead of
        // launching a second loop.
        if (job?.isActive == true) {
            updateCurrentVolume()
            return
        }
        synchronized(activeAlerts) {
            activeAlerts.add(this)
        }
        job = scope.launch {
            while (isActive) {
                playOnce()
                delay(10_000)
            }
        }
    }

    fun stopAndRelease() {
        job?.cancel()
        job = null
        player?.let { stopAndRelease(it) }
        player = null
        synchronized(activeAlerts) {
            activeAlerts.remove(this)
        }
    }

    private fun updateCurrentVolume() {
        val settings = loadOrderAlertSettings(appContext)
        boostOrderAlertVolume(appContext, settings.volumePercent)
        runCatching { player?.setVolume(settings.mediaVolume, settings.mediaVolume) }
    }

    private fun playOnce() {
        // Releasing the previous tone first keeps one live player.
        player?.let { stopAndRelease(it) }
        player = null
        player = playSingleOrderTone(appContext)
    }

    companion object {
        private val activeAlerts = mutableSetOf<RepeatingOrderAlert>()

        fun stopAllActive() {
            // stopAndRelease removes entries under the same lock, so iterating a copy avoids
            // changing the set mid-loop.
            val alerts = synchronized(activeAlerts) { activeAlerts.toList() }
            alerts.forEach { it.stopAndRelease() }
        }
    }
}
