/*
 * Sets the enabled status of a single value within a menu option on the server, passing both the
 * option and the value, and wraps any thrown error in a failed Result.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal fun toggleMenuOptionValueResult(
    item: MenuOptionItem,
    value: MenuOptionValueItem,
    enabled: Boolean,
    authSettings: MutableState<TastyAuthSettings>
): Result<Unit> {
    return runCatching {
        updateTastyIgniterMenuOptionValueStatus(
            authSettings = authSettings.value,
            item = item,
            value = value,
            enabled = enabled
        )
    }
}
