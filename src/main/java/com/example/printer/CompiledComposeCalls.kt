package com.example.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materialize

/*
 * The compiled (JVM) forms of Compose functions that CompactOrderListItem calls: there the
 * composer and change flags are passed by hand, which the Kotlin forms don't take.
 */
internal fun currentCompositeKeyHashCode(composer: Composer, @Suppress("UNUSED_PARAMETER") changed: Int): Long =
    composer.compositeKeyHashCode

internal fun materializeModifier(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)

internal fun columnMeasurePolicy(
    verticalArrangement: Arrangement.Vertical,
    horizontalAlignment: Alignment.Horizontal,
    composer: Composer,
    changed: Int,
): MeasurePolicy = ComposeJvmCalls.columnMeasurePolicy(verticalArrangement, horizontalAlignment, composer, changed)
