/*
 * Holds one cancellation reason key with German, English and Italian labels.
 */
package com.example.printer

internal data class CancellationReason(
    val key: String,
    val de: String,
    val en: String,
    val it: String
) {
    fun label(language: AppLanguage): String {
        return language.text(de, en, it)
    }
}
