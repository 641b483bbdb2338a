/*
 * Prints a receipt width test and returns any thrown error as a failed Result.
 */
package com.example.printer

import android.content.Context

internal fun receiptWidthTestResult(
    context: Context,
    testSettings: PrinterSettings
): Result<Unit> {
    return runCatching {
        printReceiptWidthTest(context, testSettings)
    }
}
