/*
 * Offers exactly two layout values, COMPACT and CASH_REGISTER, visible only inside this module.
 */
package com.example.printer

internal enum class ResolvedAppLayout {
    COMPACT,
    CASH_REGISTER,
}
