/*
 * Renders the option at a list index as an expandable row. Expansion is tracked in a shared set of
 * keys taken from expandKey, and value toggles are forwarded together with their option.
 */
package com.example.printer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class MenuOptionsItemContent(
    val items: List<MenuOptionItem>,
    val valueUpdatingIds: Set<String>,
    val onToggleValue: (MenuOptionItem, MenuOptionValueItem) -> Unit,
    val expandedOptionIdsState: MutableState<Set<String>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // isExpanded is read once per composition, while the handler below rereads the set when
        // clicked, so it toggles against the current value.
        val optionKey = expandKey(option)
        val isExpanded = expandedOptionIdsState.value.contains(optionKey)
        MenuOptionRow(
            option = option,
            isExpanded = isExpanded,
            valueUpdatingIds = valueUpdatingIds,
            onToggleExpanded = {
                val key = expandKey(option)
                val currentExpanded = expandedOptionIdsState.value.contains(key)
                expandedOptionIdsState.value =
                    if (currentExpanded) {
                        // Removes the key when the row is expanded and adds it otherwise, writing
                        // a new set each time.
                        expandedOptionIdsState.value - key
                    } else {
                        expandedOptionIdsState.value + key
                    }
            },
            onToggleValue = { value -> onToggleValue(option, value) },
        )
    }
}
