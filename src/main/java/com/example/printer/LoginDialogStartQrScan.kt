/*
 * Packs the login dialog's state and two activity-result launchers into a no-argument callback
 * that calls startQrScan with them. The values are fixed when the object is built, so isLoggingIn
 * and language reflect that moment, not later changes.
 */
package com.example.printer

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

internal class LoginDialogStartQrScan(
    private val isLoggingIn: Boolean,
    private val context: Context,
    private val qrScanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    private val language: AppLanguage,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        startQrScan(
            isLoggingIn = isLoggingIn,
            context = context,
            qrScanLauncher = qrScanLauncher,
            language = language,
            cameraPermissionLauncher = cameraPermissionLauncher,
        )
    }
}
