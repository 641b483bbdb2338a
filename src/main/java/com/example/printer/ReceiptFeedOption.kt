package com.example.printer

data class ReceiptFeedOption(
    val extraDots: Int,
    val de: String,
    val en: String,
    val it: String
) {
    /**
     * Picks the German, English or Italian label by passing all three to language.text.
     */
    fun label(language: AppLanguage): String = language.text(de, en, it)
}
