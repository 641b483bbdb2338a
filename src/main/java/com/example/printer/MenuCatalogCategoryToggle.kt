/*
 * Click callback that adds or removes group.key in expandedCategoryKeys, choosing between the two
 * by the isExpanded value captured at construction.
 */
package com.example.printer

import androidx.compose.runtime.MutableState

internal class MenuCatalogCategoryToggle(
    private val isExpanded: Boolean,
    private val group: MenuCategoryGroup,
    private val expandedCategoryKeys: MutableState<Set<String>>,
) : Function0<Unit> {
    override operator fun invoke() {
        // The set is replaced rather than mutated; removing a key that is absent, or adding one
        // already present, leaves an equal set.
        expandedCategoryKeys.value = if (isExpanded) {
            expandedCategoryKeys.value - group.key
        } else {
            expandedCategoryKeys.value + group.key
        }
    }
}
