/*
 * Stores the alert tone key and volume percent, defaulting to the first listed tone at 100.
 */
package com.example.printer

internal data class OrderAlertSettings(
    val toneKey: String = ORDER_ALERT_TONES.first().key,
    val volumePercent: Int = 100
) {
    val tone: OrderAlertTone
        get() = toOrderAlertTone(toneKey)

    /**
     * Clamps to 0..100 and then scales, so 150 gives 1.0 and 40 gives 0.4.
     */
    val mediaVolume: Float
        get() = (volumePercent.coerceIn(0, 100) / 100f).coerceIn(0f, 1f)
}
