/*
 * Names three layout modes, each tied to a lowercase string key.
 */
package com.example.printer

internal enum class AppLayoutMode(val key: String) {
    AUTOMATIC("automatic"),
    COMPACT("compact"),
    CASH_REGISTER("cash_register")
}
