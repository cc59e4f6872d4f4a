/*
 * Provides the lookahead measure, placement and alignment-line path for the innermost content of a
 * layout item. measure first sets every child's measuredByParent to NotUsed. It then passes the
 * item's measure policy the children's lookahead pass delegates, rebuilding that cached list only
 * when childDelegatesDirty is set, and applies the result to this delegate. calculateAlignmentLine
 * records when the query came, lays the children out under isPlacingForAlignment and caches the
 * line it reads. placeChildren reports placement to the lookahead pass delegate.
 */
package ui.layout

import androidx.compose.ui.node.LayoutNode
import collection.VectorList
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.MeasureResult

/**
 * Lookahead delegate that measures the children of its layout item with the item's measure
 * policy and answers alignment line queries after laying those children out.
 */
class LookaheadCoordinator(coordinator: RefUpdater) : ContentsAdapter(coordinator) {
    /**
     * While lookahead measuring, a dirty alignment-line set also marks lookahead layout pending
     * for alignment, so that a layout pass follows; otherwise only usage during parent layout is
     * noted. A line the children did not provide yields Int.MIN_VALUE, and that value is cached as
     * well.
     */
    override fun calculateAlignmentLine(position: AlignmentLine): Int {
        val parent = coordinator.layoutItem.layoutDelegate.lookaheadPassDelegate!!
        val lookaheadDelegate = parent.layoutDelegate
        val alignmentLines = parent.alignmentLines
        if (lookaheadDelegate.layoutState == LayoutNode.LayoutState.LookaheadMeasuring) {
            alignmentLines.usedDuringParentMeasurement = true
            if (alignmentLines.dirty) {
                lookaheadDelegate.lookaheadLayoutPending = true
                lookaheadDelegate.lookaheadLayoutPendingForAlignment = true
            }
        } else {
            alignmentLines.usedDuringParentLayout = true
        }
        // Children are laid out while flagged as placing for alignment.
        parent.innerCoordinator().lookaheadDelegate?.isPlacingForAlignment = true
        // Clearing the flag right after this call keeps it limited to this one layout of the
        // children.
        parent.layoutChildren()
        parent.innerCoordinator().lookaheadDelegate?.isPlacingForAlignment = false
        val alignmentLineResult = alignmentLines.alignmentLineMap[position] ?: Int.MIN_VALUE
        cachedAlignmentLinesMap[position] = alignmentLineResult
        return alignmentLineResult
    }

    override fun placeChildren() {
        coordinator.layoutItem.layoutDelegate.lookaheadPassDelegate!!.onNodePlaced()
    }

    override fun measure(constraints: Long): MeasureResult {
        measurementConstraints = constraints
        val coordinator = this.coordinator
        val children = coordinator.layoutItem.childVector()
        val childCount = children.size
        // The do-while runs its body before testing, so this guard keeps an empty child vector
        // from reading content[0].
        if (childCount > 0) {
            val content = children.content
            var i = 0
            do {
                val child = content[i] as LayoutItem
                child.layoutDelegate.lookaheadPassDelegate!!.measuredByParent =
                    LayoutNode.UsageByParent.NotUsed
            } while (++i < childCount)
        }

        val layoutItem = coordinator.layoutItem
        val measurePolicy = layoutItem.measurePolicy
        val parent = layoutItem.layoutDelegate.lookaheadPassDelegate!!
        val lookaheadDelegate = parent.layoutDelegate
        lookaheadDelegate.layoutItem.children()
        val childDelegatesDirty = parent.childDelegatesDirty
        val childDelegates = parent.childDelegates
        // The rebuild overwrites slots in place, appends past the end and then trims entries
        // beyond the current child count. For example, 5 cached delegates against 3 children keep
        // slots 0 to 2 and drop 3 and 4.
        val childList = if (!childDelegatesDirty) {
            childDelegates.asList()
        } else {
            // Rebuild the cached child delegates from the current children.
            val owner = lookaheadDelegate.layoutItem
            val ownerChildren = owner.childVector()
            val count = ownerChildren.size
            if (count > 0) {
                val items = ownerChildren.content
                var i = 0
                do {
                    val child = items[i] as LayoutItem
                    if (childDelegates.size <= i) {
                        childDelegates.add(child.layoutDelegate.lookaheadPassDelegate!!)
                    } else {
                        childDelegates.content[i] = child.layoutDelegate.lookaheadPassDelegate!!
                    }
                } while (++i < count)
            }
            childDelegates.removeRange((owner.children() as VectorList).vector.size, childDelegates.size)
            parent.childDelegatesDirty = false
            childDelegates.asList()
        }

        val measureResult = measurePolicy.measure(this, childList, constraints)
        ContentsAdapter.applyMeasureResult(this, measureResult)
        return this
    }
}
