/*
 * Renders the category group at a list index as an expandable section, reading and toggling that
 * group's key in a shared set of expanded keys.
 */
package com.example.printer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class MenuCatalogItemContent(
    val items: List<MenuCategoryGroup>,
    val updatingIds: Set<String>,
    val onToggle: (MenuCatalogItem) -> Unit,
    val expandedCategoryKeysState: MutableState<Set<String>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // Expansion is tracked by group key rather than by index, so it stays with the group if
        // the list order changes.
        val isExpanded = expandedCategoryKeysState.value.contains(group.key)
        MenuCategorySection(
            group = group,
            isExpanded = isExpanded,
            updatingIds = updatingIds,
            onToggleExpanded = {
                expandedCategoryKeysState.value =
                    expandedCategoryKeysState.value.let {
                        // Toggles by building a new set: from {a, b}, toggling b gives {a} and
                        // toggling c gives {a, b, c}.
                        if (group.key in it) {
                            it - group.key
                        } else {
                            it + group.key
                        }
                    }
            },
            onToggle = onToggle,
        )
    }
}
