/*
 * Server URL, username and password from the QR login form, held as plain strings.
 */
package com.example.printer

data class QrLoginFormValues(
    val serverUrl: String,
    val username: String,
    val password: String
)
