/*
 * Requests the daily report for the current auth settings, time and order list, wrapping the
 * outcome in a Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal suspend fun fetchDailyReportResult(
    authSettings: MutableState<TastyAuthSettings>,
    orders: MutableState<List<RestaurantOrder>>
): Result<DailyReport> {
    // Any exception thrown by fetchDailyReport becomes a failed Result instead of propagating to
    // the caller.
    return runCatching {
        fetchDailyReport(
            authSettings.value,
            System.currentTimeMillis(),
            orders.value
        )
    }
}
