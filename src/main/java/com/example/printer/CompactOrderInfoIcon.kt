/*
 * Enumerates eleven order-detail kinds, from Customer through Note.
 */
package com.example.printer

internal enum class CompactOrderInfoIcon {
    Customer,
    Address,
    City,
    Time,
    Confirmed,
    Promised,
    Phone,
    Email,
    Payment,
    Method,
    Note
}
