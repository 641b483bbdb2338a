/*
 * Renders one row of a lazy order list. It looks up the order at the given index, marks it
 * selected when its id equals selectedOrder's id, and draws it with CompactOrderRow, with
 * highlightReady fixed to true. The changed bits and the composer decide whether the body runs;
 * when it does not, the composer skips to the end of the group. A remembered lambda sends that
 * row's order to onOrderSelected on click.
 */
package com.example.printer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Values are captured when the object is built; index must lie within items, or the list lookup
 * throws.
 */
class CashRegisterOrderItem(
    private val items: List<RestaurantOrder>,
    private val selectedOrder: RestaurantOrder?,
    private val nowMillis: Long,
    private val onOrderSelected: Function1<RestaurantOrder, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller leaves the bits in mask 6 at zero, the composer is asked about scope: it
        // adds 4 if scope changed, or 2 if not.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Worked case: if changed is 0 and neither scope nor index changed, dirty becomes 2 or 16
        // = 18. Then 18 and 147 is 18, not 146, so the first argument is true.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val order: RestaurantOrder = items[index]
            composer.startReplaceGroup(-2032658495)
            sourceInformation(composer, "CN(order)*3023@131992L26,3018@131702L346:MainActivity.kt#6ldtcn")
            // Ids are compared, not instances, so an equal copy of the selected order still counts
            // as selected. A null selectedOrder makes the left side null.
            val selected = selectedOrder?.id == order.id
            // Remembered click handler, rebuilt when the callback or the order changes
            sourceInformationMarkerStart(composer, -1173939326, "CC(remember):MainActivity.kt#9igjgp")
            // The non-short-circuit or runs both changed checks on every pass, so each records its
            // state even when the first is already true.
            val invalid = composer.changed(onOrderSelected) or composer.changedInstance(order)
            var onClick = composer.rememberedValue()
            // Composer.Empty marks a slot that was never written, so the first composition always
            // builds the lambda.
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    onOrderSelected(order)
                }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            // The cast relies on the remembered slot holding the lambda written above.
            CompactOrderRow(
                order = order,
                selected = selected,
                nowMillis = nowMillis,
                highlightReady = true,
                onClick = onClick as Function0<Unit>,
                composer,
                3072,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
                // Both paths return; traceEventEnd runs only while tracing is active, pairing with
                // the start above.
                return
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
