/*
 * Pairs a receipt width in dots with three label texts and picks the text for an AppLanguage.
 */
package com.example.printer

internal data class ReceiptWidthOption(
    val widthDots: Int,
    val de: String,
    val en: String,
    val it: String,
) {
    fun label(language: AppLanguage): String = language.text(de, en, it)

    /**
     * 384 dots gives a fixed "58 mm" and 512 the compatible 80 mm text; any other width, such as
     * 576, falls to "full".
     */
    fun shortLabel(language: AppLanguage): String = when (widthDots) {
        384 -> "58 mm"
        512 -> language.text("80 mm kompatibel", "80 mm compatible", "80 mm compatibile")
        else -> language.text("80 mm voll", "80 mm full", "80 mm pieno")
    }
}
