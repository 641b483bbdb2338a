/*
 * Lists three languages, each with a code and display name.
 */
package com.example.printer

enum class AppLanguage(
    val code: String,
    val displayName: String
) {
    DE("de", "Deutsch"),
    EN("en", "English"),
    IT("it", "Italiano");

    /**
     * Returns the argument that matches this language.
     */
    fun text(de: String, en: String, it: String): String {
        return when (this) {
            DE -> de
            EN -> en
            IT -> it
        }
    }
}
