/*
 * Distinguishes the two kinds of entry: regular orders and reservations.
 */
package com.example.printer

enum class OrderSourceType {
    ORDER,
    RESERVATION
}
