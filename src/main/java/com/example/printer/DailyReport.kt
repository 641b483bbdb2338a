/*
 * Summarizes orders between two millisecond timestamps: count, total, and delivery, pickup, cash
 * and online buckets.
 */
package com.example.printer

import java.math.BigDecimal

internal data class DailyReport(
    val periodLabel: String,
    val startMillis: Long,
    val endMillis: Long,
    val orderCount: Int,
    val total: BigDecimal,
    val delivery: DailyReportBucket,
    val pickup: DailyReportBucket,
    val cash: DailyReportBucket,
    val online: DailyReportBucket
)
