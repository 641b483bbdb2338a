/*
 * Ignores its argument and returns null for any input.
 */
package com.example.printer

object CashRegisterOrderNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
