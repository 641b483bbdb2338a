/*
 * Splits an address into a street line and a city line.
 */
package com.example.printer

internal data class AddressParts(
    val streetLine: String,
    val cityLine: String
)
