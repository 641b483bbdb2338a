/*
 * Holds one order option line; quantity and price are kept as text, not numbers.
 */
package com.example.printer

data class OrderOption(
    val quantity: String,
    val category: String,
    val name: String,
    val price: String
)
