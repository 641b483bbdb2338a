/*
 * Holds the fixed label strings a receipt layout prints, one field per heading or status text,
 * grouped so they can be passed around together.
 */
package com.example.printer

internal data class ReceiptLabels(
    val reservation: String,
    val customer: String,
    val address: String,
    val postcodeCity: String,
    val orderTime: String,
    val timeType: String,
    val asap: String,
    val preorder: String,
    val confirmed: String,
    val promisedTime: String,
    val phone: String,
    val email: String,
    val items: String,
    val noItems: String,
    val paymentMethod: String,
    val time: String,
    val guests: String,
    val table: String,
    val status: String,
)
