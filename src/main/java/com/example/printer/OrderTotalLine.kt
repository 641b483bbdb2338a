/*
 * One totals row of an order: a code, a label and a value, all as text.
 */
package com.example.printer

data class OrderTotalLine(
    val code: String,
    val label: String,
    val value: String
)
