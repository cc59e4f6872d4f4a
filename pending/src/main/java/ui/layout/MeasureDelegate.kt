/*
 * Gives a modifier coordinator its lookahead measurement. measure passes this delegate, the
 * wrapped coordinator's lookahead delegate and the constraints to the modifier element, then
 * applies the result here. calculateAlignmentLine computes a line through
 * MeasurePolicy.calculateAlignment and stores it in cachedAlignmentLinesMap, where
 * ModifierCoordinator reads it back.
 */
package ui.layout

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.MeasureResult

/**
 * Lookahead delegate of a [ModifierCoordinator]; measures through the coordinator's layout
 * modifier against the lookahead delegate of the wrapped coordinator.
 */
class MeasureDelegate(
    @JvmField val modifierCoordinator: ModifierCoordinator
) : ContentsAdapter(modifierCoordinator) {
    override fun calculateAlignmentLine(position: AlignmentLine): Int {
        val alignmentLineResult = MeasurePolicy.calculateAlignment(this, position)
        cachedAlignmentLinesMap[position] = alignmentLineResult
        return alignmentLineResult
    }

    override fun measure(constraints: Long): MeasureResult {
        measurementConstraints = constraints
        val coordinator = modifierCoordinator
        val modifier = coordinator.modifier
        // Both non-null assertions require a wrapped coordinator that already has its lookahead
        // delegate; otherwise this throws.
        val wrappedDelegate = coordinator.wrapped!!.findLookaheadDelegate()!!
        val measureResult = (modifier.element as androidx.compose.foundation.layout.f).d(
            this,
            wrappedDelegate,
            constraints
        )
        ContentsAdapter.applyMeasureResult(this, measureResult)
        return this
    }
}
