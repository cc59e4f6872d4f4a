/*
 * Keeps one drawing layer backed by a RenderNodeLayer host, recording drawBlock into the host's
 * render node and giving that node a clipping outline. recordContent points the host's draw
 * context and canvas wrapper at the node's recording canvas, runs the block, then lowers the count
 * of each layer held from before. updateOutline acts only while dirty, turning roundRect, or
 * topLeft, size and cornerRadius, into a platform Outline; obtainOutline caches the same geometry
 * as a LayerOutline. When decrementParentCount brings recordingDepth to zero with recording set,
 * discardRecording frees the display list.
 */
package app.ui.graphics

import android.graphics.Outline
import android.os.Build
import androidx.compose.ui.unit.LayoutDirection
import collection.LayerSet
import com.google.android.gms.internal.measurement.w1_2
import drawing.CanvasWrapper
import drawing.LayerOutline
import drawing.OutlinePath
import drawing.PathOutline
import drawing.RectOutline
import drawing.RoundRectOutline
import draw.DrawDefaults
import androidx.compose.ui.graphics.drawscope.DrawScope
import effect.LayerShape
import geometry.Offsets
import geometry.PlainRect
import geometry.Radii
import geometry.RoundedRect
import geometry.Sizes
import unit.ScreenDensity

class RenderLayer(val host: RenderNodeLayer) {
    /**
     * recordContent reads density, layoutDirection and drawBlock at its start, so changes apply
     * from the next recording.
     */
    var density: ScreenDensity = DrawDefaults.density
    var layoutDirection = LayoutDirection.Ltr
    var drawBlock: (DrawScope) -> Unit = NoOpDrawAction.instance
    /**
     * Gates updateOutline's work and is cleared at the end of every call.
     */
    var dirty = true
    var topLeft = 0L
    /**
     * Any value other than its starting constant replaces the size derived from inputSize in
     * updateOutline and obtainOutline.
     */
    var size = 9205357640488583168L
    /**
     * owner holds a single referenced RenderLayer and state a LayerSet of them; recordContent uses
     * context and target for the earlier ones.
     */
    val childLayers = CallHandler()

    init {
        host.setClip(false)
    }

    var lastUpdate = 0L
    var inputSize = 0L
    var defaultSize = 9205357640488583168L
    /**
     * Created on first need and reused by later updateOutline calls.
     */
    var outline: Outline? = null
    var cornerRadius = 0f
    var outlineShape: LayerOutline? = null
    var roundRect: OutlinePath? = null
    var lastRoundRect: OutlinePath? = null
    var outlineClip = false
    var shape: LayerShape? = null
    /**
     * discardRecording acts only when this is exactly zero and recording is true.
     */
    var recordingDepth = 0
    var recording = false

    fun updateOutline() {
        if (dirty) {
            val scope = host
            val node = scope.renderNode
            // Without clipToOutline the outline is set to null; every branch ends with applyClip.
            if (scope.clipToOutline) {
                val rr = roundRect
                if (rr != null) {
                    var o = outline
                    if (o == null) {
                        o = Outline()
                        outline = o
                    }
                    // Above SDK 30 the path goes through OutlineCompat; older versions take
                    // setConvexPath, which below SDK 29 accepts convex paths only; other paths
                    // there are clipped by the path itself.
                    // outlineClip is true when the platform cannot clip to this outline.
                    if (Build.VERSION.SDK_INT > 30) {
                        OutlineCompat.INSTANCE.setPath(o, rr)
                        outlineClip = !o.canClip()
                    } else if (Build.VERSION.SDK_INT > 28 || rr.path.isConvex) {
                        o.setConvexPath(rr.path)
                        outlineClip = !o.canClip()
                    } else {
                        o.setEmpty()
                        outlineClip = true
                    }
                    this.roundRect = rr
                    o.setAlpha(scope.alpha)
                    node.setOutline(o)
                    scope.outlineIsProvided = true
                    scope.applyClip()
                } else {
                    var o2 = outline
                    if (o2 == null) {
                        o2 = Outline()
                        outline = o2
                    }
                    var size = w1_2.E(inputSize)
                    val topLeft = this.topLeft
                    val fixedSize = this.size
                    if (fixedSize != 9205357640488583168L) {
                        size = fixedSize
                    }
                    // topLeft (10.4, 20.6) with size 100 x 50 rounds to x 10, y 21, r 110, b 71;
                    // cornerRadius stays unrounded.
                    val x = Math.round(Offsets.x(topLeft))
                    val y = Math.round(Offsets.y(topLeft))
                    val r = Math.round(Sizes.width(size) + Offsets.x(topLeft))
                    val b = Math.round(Sizes.height(size) + Offsets.y(topLeft))
                    o2.setRoundRect(x, y, r, b, cornerRadius)
                    o2.setAlpha(scope.alpha)
                    node.setOutline(o2)
                    scope.outlineIsProvided = true
                    scope.applyClip()
                }
            } else {
                node.setOutline(null)
                scope.outlineIsProvided = false
                scope.applyClip()
            }
        }
        dirty = false
    }

    /**
     * Releases the single owner layer and every layer in the state set through
     * decrementParentCount, which can discard those in turn, then clears the set and the node's
     * display list.
     */
    fun discardRecording() {
        if (recording && recordingDepth == 0) {
            val p = childLayers
            val single = p.owner as RenderLayer?
            if (single != null) {
                single.decrementParentCount()
                p.owner = null
            }
            val set = p.state as LayerSet?
            if (set != null) {
                val elements = set.elements
                val metadata = set.metadata
                // Each metadata Long covers 8 slots, one byte each; a metadata array of one
                // element or none scans nothing.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var group = 0
                    while (true) {
                        var word = metadata[group]
                        // Visit the occupied slots of this metadata group
                        if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                            // With lastIndex 2, group 0 gives inv(-2) = 1, ushr 31 = 0, so 8
                            // slots; group 2 gives inv(0) = -1, ushr 31 = 1, so 7 slots and the
                            // loop ends.
                            val count = 8 - ((group - lastIndex).inv() ushr 31)
                            for (slot in 0 until count) {
                                // A slot holds a layer only when its low byte is below 128; group
                                // 2 slot 5 is element 21.
                                if ((0xffL and word) < 128L) {
                                    (elements[(group shl 3) + slot] as RenderLayer).decrementParentCount()
                                }
                                word = word shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (group == lastIndex) {
                            break
                        }
                        group++
                    }
                }
                set.clear()
            }
            host.renderNode.discardDisplayList()
        }
    }

    /**
     * Returns the cached outlineShape, else caches a PathOutline for roundRect, else a RectOutline
     * or, for a positive cornerRadius, a RoundRectOutline from unrounded topLeft and size.
     */
    fun obtainOutline(): LayerOutline {
        val current = outlineShape
        val path = roundRect
        if (current != null) {
            return current
        }
        if (path != null) {
            val generic = PathOutline(path)
            outlineShape = generic
            return generic
        }
        var size = w1_2.E(inputSize)
        val topLeft = this.topLeft
        val fixedSize = this.size
        if (fixedSize != 9205357640488583168L) {
            size = fixedSize
        }
        val left = Offsets.x(topLeft)
        val top = Offsets.y(topLeft)
        val right = Sizes.width(size) + left
        val bottom = Sizes.height(size) + top
        val radius = cornerRadius
        val result: LayerOutline
        if (radius > 0.0f) {
            // Both 32-bit halves hold cornerRadius's raw bits; corner repacks Radii.x high and
            // Radii.y low and is used for all four corners.
            val packed = (radius.toRawBits().toLong() shl 32) or (radius.toRawBits().toLong() and 0xffffffffL)
            val radiusX = Radii.x(packed)
            val radiusY = Radii.y(packed)
            val high = radiusX.toRawBits().toLong()
            val corner = (radiusY.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
            val rounded = RoundedRect(left, top, right, bottom, corner, corner, corner, corner)
            result = RoundRectOutline(rounded)
        } else {
            val rect = PlainRect(left, top, right, bottom)
            result = RectOutline(rect)
        }
        outlineShape = result
        return result
    }

    fun decrementParentCount() {
        recordingDepth--
        discardRecording()
    }

    /**
     * Earlier held layers are parked in context and target, state's set is emptied, drawBlock is
     * recorded into the render node, and only then are the parked layers' counts lowered.
     */
    fun recordContent() {
        val p = childLayers
        p.context = p.owner as RenderLayer?
        val current = p.state as LayerSet?
        if (current != null && current.isNotEmpty()) {
            var previous = p.target as LayerSet?
            if (previous == null) {
                previous = LayerSet()
                p.target = previous
            }
            previous.addAll(current)
            current.clear()
        }
        p.released = true
        val layerDensity = density
        val direction = layoutDirection
        val block = drawBlock
        val scope = host
        val drawScope = scope.drawScope
        val node = scope.renderNode
        // endRecording sits in finally so the recording is closed even if the block throws.
        val canvas = node.beginRecording()
        try {
            val holder = scope.canvasHolder
            val wrapper = holder.canvas as CanvasWrapper
            val previousCanvas = wrapper.nativeCanvas
            // The shared wrapper draws into the recording canvas with this layer's density,
            // direction, host size and layer set on the draw context.
            wrapper.nativeCanvas = canvas
            val drawContext = drawScope.drawContext
            drawContext.setDensity(layerDensity)
            drawContext.setLayoutDirection(direction)
            drawContext.layer = this
            drawContext.setSize(scope.size)
            drawContext.setCanvas(wrapper)
            block(drawScope)
            (holder.canvas as CanvasWrapper).nativeCanvas = previousCanvas
        } finally {
            node.endRecording()
        }
        p.released = false
        // The earlier owner layer is released only after drawing; owner itself is kept.
        val single = p.context as RenderLayer?
        single?.decrementParentCount()
        // Same group scan as discardRecording, over the layers parked in target.
        val old = p.target as LayerSet?
        if (old != null && old.isNotEmpty()) {
            val elements = old.elements
            val metadata = old.metadata
            val lastIndex = metadata.size - 2
            if (lastIndex >= 0) {
                var group = 0
                while (true) {
                    var word = metadata[group]
                    // Visit the occupied slots of this metadata group
                    if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                        val count = 8 - ((group - lastIndex).inv() ushr 31)
                        for (slot in 0 until count) {
                            if ((0xffL and word) < 128L) {
                                (elements[(group shl 3) + slot] as RenderLayer).decrementParentCount()
                            }
                            word = word shr 8
                        }
                        if (count != 8) {
                            break
                        }
                    }
                    if (group == lastIndex) {
                        break
                    }
                    group++
                }
            }
            old.clear()
        }
    }
}
