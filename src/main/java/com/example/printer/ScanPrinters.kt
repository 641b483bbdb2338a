/*
 * Runs discovery only for the selected dialog section and copies the other section's current list
 * from its state, so one result holds both lists. Any exception thrown while discovering is
 * captured in the returned Result instead of propagating.
 */
package com.example.printer

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun scanPrinters(
    section: PrinterDialogSection,
    context: Context,
    scanPort: Int,
    discoveredPrinters: MutableState<List<PrinterCandidate>>,
    discoveredInternalPrinters: MutableState<List<InternalPrinterCandidate>>
): Result<PrinterDiscoveryResult> = runCatching {
    when (section) {
        // Built-in discovery receives the application context rather than the caller's context.
        PrinterDialogSection.BUILT_IN -> PrinterDiscoveryResult(
            internalPrinters = discoverInternalPrinters(context.applicationContext, scanPort),
            networkPrinters = discoveredPrinters.value
        )

        PrinterDialogSection.NETWORK -> PrinterDiscoveryResult(
            internalPrinters = discoveredInternalPrinters.value,
            networkPrinters = discoverNetworkPrinters(scanPort)
        )
    }
}
