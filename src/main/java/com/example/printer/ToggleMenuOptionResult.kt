/*
 * Sets one menu option to enabled or disabled on the server, using auth settings read at call time
 * and reporting failures as a Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun toggleMenuOptionResult(
    item: MenuOptionItem,
    enabled: Boolean,
    authSettings: MutableState<TastyAuthSettings>
): Result<Unit> {
    return runCatching {
        updateTastyIgniterMenuOptionStatus(
            authSettings = authSettings.value,
            item = item,
            enabled = enabled
        )
    }
}
