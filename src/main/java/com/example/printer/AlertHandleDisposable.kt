/*
 * Compose effect cleanup that stops and releases the repeating alert held in shared state.
 */
package com.example.printer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class AlertHandleDisposable(
    private val alertHandle: MutableState<RepeatingOrderAlert?>
) : DisposableEffectResult {
    override fun dispose() {
        // Does nothing when the state holds no alert.
        alertHandle.value?.stopAndRelease()
    }
}
