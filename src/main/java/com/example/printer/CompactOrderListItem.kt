/*
 * Renders one expandable entry of a lazy order list. The order at the index appears as a
 * CompactOrderRow inside a Column with 8.dp spacing. When expandedOrderId holds that order's id,
 * an OrderCard follows with the accept, ready, reject and print callbacks. Clicking the row
 * switches expandedOrderId between this id and null, so a single shared state holds at most one
 * expanded id. The Column node is created on insert and reused on later passes, and it gets its
 * measure policy, locals, key hash and modifier through an Updater. Groups and markers close in
 * the reverse of the order they open.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.example.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

/**
 * expandedOrderId is both read and written here, so a click in one item changes what every item
 * sharing that state shows.
 */
class CompactOrderListItem(
    private val items: List<RestaurantOrder>,
    private val nowMillis: Long,
    private val highlightReadyOrders: Boolean,
    private val expandedOrderId: MutableState<String?>,
    private val onAcceptOrder: Function1<RestaurantOrder, Unit>,
    private val onMarkReady: Function1<RestaurantOrder, Unit>,
    private val onRejectOrder: Function1<RestaurantOrder, Unit>,
    private val onPrintOrder: Function1<RestaurantOrder, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Same fallback as for scope: if the caller gives no state in mask 6, the composer is
        // asked and 4 or 2 is added.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // For the index, 32 means changed and 16 means unchanged, found by asking the composer
        // when mask 48 is empty.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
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
            composer.startReplaceGroup(841635661)
            sourceInformation(composer, "CN(order)*3147@136350L1102:MainActivity.kt#6ldtcn")
            // Column node holding the compact row and, when expanded, the full order card
            sourceInformationMarkerStart(
                composer,
                1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo",
            )
            // Children are spaced 8.dp apart and aligned to the start edge.
            val policy: MeasurePolicy = columnMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Start, composer, 6)
            sourceInformationMarkerStart(
                composer,
                -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh",
            )
            // The key hash, composition locals and materialized modifier are read before the node
            // starts, so they can be written into it below.
            val compositeKeyHash = currentCompositeKeyHashCode(composer, 0).hashCode()
            val localMap = composer.currentCompositionLocalMap
            val materialized = materializeModifier(composer, Modifier)
            sourceInformationMarkerStart(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp",
            )
            // A node can only be built against an Applier; if none is present, invalidApplier is
            // called before any node is started.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created only while inserting; on recomposition the existing node is
            // reused.
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(policy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // init writes the key hash only for a new node, while set writes the policy, locals
            // and modifier whenever they differ from the stored values.
            updater.init(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            sourceInformationMarkerStart(
                composer,
                92045228,
                "C3153@136717L133,3148@136433L443:MainActivity.kt#6ldtcn",
            )
            // Both selected and the later expand check read expandedOrderId.value, so the row
            // highlight and the card follow the same id.
            val selected = expandedOrderId.value == order.id
            // Remembered click handler toggling this order's expanded state
            sourceInformationMarkerStart(composer, -1936685225, "CC(remember):MainActivity.kt#9igjgp")
            // The non-short-circuit or keeps both checks running; the lambda is rebuilt when the
            // state object or the order changes.
            val invalid = composer.changed(expandedOrderId) or composer.changedInstance(order)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    expandedOrderId.value = if (expandedOrderId.value == order.id) {
                        null
                    } else {
                        order.id
                    }
                }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            // highlightReadyOrders is passed through here, unlike the cash register row, which
            // always passes true.
            CompactOrderRow(
                order = order,
                selected = selected,
                nowMillis = nowMillis,
                highlightReady = highlightReadyOrders,
                onClick = onClick as Function0<Unit>,
                composer,
                0,
            )
            if (expandedOrderId.value == order.id) {
                // Each branch opens a replace group with its own key, and both are closed by the
                // endReplaceGroup below. Switching between expanded and collapsed therefore swaps
                // the group's slots rather than matching them.
                composer.startReplaceGroup(92526688)
                sourceInformation(composer, "3158@136964L440")
                // The card gets compact = false, unlike the row above it.
                OrderCard(
                    order = order,
                    onAcceptOrder = onAcceptOrder,
                    onMarkReady = onMarkReady,
                    onRejectOrder = onRejectOrder,
                    onPrintOrder = onPrintOrder,
                    nowMillis = nowMillis,
                    compact = false,
                    composer,
                    1572864,
                    0,
                )
            } else {
                composer.startReplaceGroup(-43328208)
            }
            composer.endReplaceGroup()
            // These close the two content markers, then the node, then the ReusableComposeNode,
            // Layout and Column markers, and finally the outer replace group.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        // Reached only when shouldExecute returns false; it skips the whole item group.
        composer.skipToGroupEnd()
    }
}
