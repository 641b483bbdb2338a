/*
 * Pairs an item count with its BigDecimal total, one value per bucket.
 */
package com.example.printer

import java.math.BigDecimal

internal data class DailyReportBucket(
    val count: Int,
    val total: BigDecimal
)
