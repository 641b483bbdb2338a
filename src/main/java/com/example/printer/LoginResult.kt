/*
 * Logs in with the given base URL and credentials, and captures any thrown exception in the
 * returned Result.
 */
package com.example.printer

internal fun loginResult(baseUrl: String, username: String, password: String) =
    runCatching {
        loginToTastyIgniter(
            baseUrl = baseUrl,
            username = username,
            password = password,
        )
    }
