/*
 * The three ways order lists can be viewed: new, all, or reservations.
 */
package com.example.printer

enum class OrderViewMode {
    NEW,
    ALL,
    RESERVATIONS
}
