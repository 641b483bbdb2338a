/*
 * Ignores its argument and returns null for every item.
 */
package com.example.printer

object MenuOptionsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
