/*
 * Runs a layout modifier's measurement and placement in the main pass and keeps an optional
 * lookahead delegate beside it. measure passes the element this coordinator, the wrapped
 * coordinator and the constraints, stores the result and calls onMeasured. placeAt places itself
 * and, unless shallow placing, places the measured children. Drawing draws the wrapped coordinator
 * first, then a stroked border when the owner shows layout bounds. Alignment lines come from the
 * lookahead delegate's cache when one exists and are computed otherwise.
 */
package ui.layout

import androidx.compose.ui.layout.AlignmentLine
import placement.LayerBlock
import androidx.compose.ui.layout.MeasureResult
import graphics.DrawingScope
import app.ui.graphics.RenderLayer
import app.functional.Node2
import android.graphics.Paint
import graphics.PaintFactory
import graphics.ColorTokens

/**
 * Coordinator that measures and places through a layout modifier element and draws the
 * layout bounds when the owner asks for them.
 */
class ModifierCoordinator(
    layoutItem: LayoutItem,
    modifier: ModifierElement
) : RefUpdater(layoutItem) {
    /**
     * Replaced through setModifier, which revalidates only when the new element differs from the
     * current one.
     */
    @JvmField
    var modifier: ModifierElement = modifier

    // Created up front only when the layout item has a lookahead root.
    @JvmField
    var measureDelegate: MeasureDelegate? =
        if (layoutItem.lookaheadRoot != null) MeasureDelegate(this) else null

    init {
        validateModifier(modifier)
    }

    fun setModifier(modifier: ModifierElement) {
        if (modifier != this.modifier) {
            validateModifier(modifier)
        }
        this.modifier = modifier
    }

    companion object {
        /**
         * Created once and shared by every instance: a stroked 1 px paint in the bounds colour, so
         * drawing a border creates no new paint.
         */
        @JvmField
        val boundsPaint = PaintFactory.createPaint().apply {
            (internalPaint as Paint).setColor(PaintFactory.toArgb(ColorTokens.boundsColor))
            (internalPaint as Paint).setStrokeWidth(1f)
            (internalPaint as Paint).setStyle(Paint.Style.STROKE)
        }
    }

    /**
     * Rejects modifiers whose node has the 0x200 kind bit set.
     */
    private fun validateModifier(modifier: ModifierElement) {
        // Tests bit 0x200 of the element node's kind set. An element with that bit is refused with
        // ClassCastException, both at construction and in setModifier.
        if (((modifier as Node2).node.kindSet and 0x200) != 0) {
            throw ClassCastException()
        }
    }

    override fun findLookaheadDelegate(): ContentsAdapter? {
        return measureDelegate
    }

    override fun ensureLookaheadDelegateCreated() {
        if (measureDelegate == null) measureDelegate = MeasureDelegate(this)
    }

    override fun tail(): Node2 {
        return (modifier as Node2).node
    }

    override fun measure(constraints: Long): MeasureResult {
        measurementConstraints = constraints
        val wrapped = wrapped!!
        setMeasureResult(
            (modifier.element as androidx.compose.foundation.layout.f).d(
                this,
                wrapped,
                constraints
            )
        )
        onMeasured()
        return this
    }

    override fun placeAt(
        position: Long,
        zIndex: Float,
        layerBlock: LayerBlock?
    ) {
        placeSelf(position, zIndex, layerBlock)
        if (!isShallowPlacing) {
            onPlaced()
            measureResult().placeChildren()
        }
    }

    override fun performDraw(canvas: DrawingScope, layer: RenderLayer) {
        wrapped!!.draw(canvas, layer)
        if ((MeasurePolicy.requireOwner(layoutItem) as androidx.compose.ui.platform.k_2).getShowLayoutBounds()) {
            drawBorder(canvas, boundsPaint)
        }
    }

    override fun calculateAlignmentLine(position: AlignmentLine): Int {
        val oldAlignmentLines = measureDelegate?.cachedAlignmentLinesMap
        val result = if (oldAlignmentLines != null) {
            // With a lookahead delegate present, only its cache is consulted, so a line it has not
            // yet computed reads as Int.MIN_VALUE rather than being calculated here.
            oldAlignmentLines[position] ?: Int.MIN_VALUE
        } else MeasurePolicy.calculateAlignment(this, position)
        return result
    }
}
