package app.text2

// Members of GradientColorParser that copy library internals: Lottie's gradient colour parser
// (ValueParser is package-private in Lottie), a typeface resolver's callbacks and a state holder's
// createOrReuseState. Nothing in the tree calls them: the app uses GradientColorParser only for
// setSummaryText. Moved here verbatim; this file stays in pending.

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import app.common.util.CoverDrawable
import app.property.PropertyConverter
import app.util.MathUtils
import app.value.ValueCallback
import app.value.ValueState
import app.value.ValueStateImpl
import com.airbnb.lottie.model.content.GradientColor
import com.airbnb.lottie.parser.ValueParser
import com.airbnb.lottie.parser.moshi.JsonReader
import com.lp.diary.time.lock.feature.summary.ContentConfig

private class GradientColorParserLibraryCopies(val mode: Int) : ValueCallback, PropertyConverter, ValueParser<GradientColor> {
    var colorCount: Int = 0

    override fun parse(reader: JsonReader, min: Float): GradientColor {
        val values = ArrayList<Float>()
        val isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY
        if (isArray) reader.beginArray()
        while (reader.hasNext()) {
            values.add(reader.nextDouble().toFloat())
        }
        // A lone stop at position 1 becomes two equal stops at 0 and 1, giving a solid color. For
        // example, [1, r, g, b] becomes [0, r, g, b, 1, r, g, b].
        if (values.size == 4 && values[0] == 1.0f) {
            values[0] = 0.0f
            values.add(1.0f)
            values.add(values[1])
            values.add(values[2])
            values.add(values[3])
            colorCount = 2
        }
        if (isArray) reader.endArray()
        if (colorCount == -1) {
            colorCount = values.size / 4
        }
        val count = colorCount
        val floats = FloatArray(count)
        val colors = IntArray(count)
        var r = 0
        var g = 0
        // Channels are scaled to 0..255 by truncation, so 0.5 gives 127. Color stops are always
        // fully opaque here.
        for (i in 0 until colorCount * 4) {
            val index = i / 4
            val v = values[i].toDouble()
            when (i % 4) {
                0 -> {
                    if (index > 0) {
                        val prevValue = floats[index - 1]
                        val currentValue = v.toFloat()
                        // A position not above the previous one is raised 0.01 from its own value,
                        // so 0.5 after 0.5 becomes 0.51.
                        if (prevValue >= currentValue) {
                            floats[index] = currentValue + 0.01f
                        } else {
                            floats[index] = v.toFloat()
                        }
                    } else {
                        floats[index] = v.toFloat()
                    }
                }
                1 -> r = (v * 255.0).toInt()
                2 -> g = (v * 255.0).toInt()
                3 -> colors[index] = Color.argb(255, r, g, (v * 255.0).toInt())
            }
        }
        val baseGradient = GradientColor(floats, colors)
        // With no trailing values there are no opacity stops, and the opaque color stops are
        // returned as they are.
        if (values.size <= colorCount * 4) {
            return baseGradient
        }
        // The remaining values are opacity stops as (position, opacity) pairs.
        val size = (values.size - colorCount * 4) / 2
        val alphaOffsets = FloatArray(size)
        val alphaValues = FloatArray(size)
        val alphaIndex = IntArray(values.size - colorCount * 4) { it }
        alphaIndex.forEach {
            if (it % 2 == 0) {
                alphaOffsets[it / 2] = values[it + colorCount * 4]
            } else {
                alphaValues[it / 2] = values[it + colorCount * 4]
            }
        }
        // Merges the sorted color stop and opacity stop positions, dropping duplicates.
        var offsets = baseGradient.positions
        if (offsets.size == 0) {
            offsets = alphaOffsets
        } else if (size != 0) {
            val total = offsets.size + size
            val merged = FloatArray(total)
            var duplicates = 0
            var positionIndex = 0
            var opacityIndex = 0
            for (mergedIndex in 0 until total) {
                val position = if (positionIndex < offsets.size) offsets[positionIndex] else Float.NaN
                val opacityPosition = if (opacityIndex < size) alphaOffsets[opacityIndex] else Float.NaN
                // NaN marks a list that is used up. A position in both lists is written once and
                // counts as a duplicate. For example, [0, 0.5, 1] merged with [0, 1] gives [0,
                // 0.5, 1] after the two duplicates are trimmed.
                if (!opacityPosition.isNaN() && !(position < opacityPosition)) {
                    if (!position.isNaN() && !(opacityPosition < position)) {
                        merged[mergedIndex] = position
                        positionIndex++
                        opacityIndex++
                        duplicates++
                    } else {
                        merged[mergedIndex] = opacityPosition
                        opacityIndex++
                    }
                } else {
                    merged[mergedIndex] = position
                    positionIndex++
                }
            }
            offsets = if (duplicates == 0) merged else merged.copyOf(total - duplicates)
        }
        val interpolatedColors = IntArray(offsets.size)
        offsets.indices.forEach { offsetIndex ->
            val offset = offsets[offsetIndex]
            // Both searches need ascending position arrays. A negative result means the offset is
            // not a stop in that array.
            val baseColorIndex = floats.binarySearch(offset)
            var alphaIndex = alphaOffsets.binarySearch(offset)
            val baseColors = baseGradient.colors
            // This branch is taken when the offset is a color stop, unless it also matches an
            // opacity stop after the first one.
            if (baseColorIndex >= 0 && alphaIndex <= 0) {
                // Color stop at this position: interpolate its opacity between the opacity stops.
                val existingColor = baseColors[baseColorIndex]
                val interpolatedColor = run {
                    // At or before the first opacity stop, or with fewer than two, the first
                    // opacity value is used. With stops (0,1) and (1,0), offset 0.25 gives opacity
                    // 0.75, which is alpha 191.
                    if (size >= 2 && !(offset <= alphaOffsets[0])) {
                        var alphaStop = 1
                        while (alphaStop < size) {
                            val current = alphaOffsets[alphaStop]
                            if (current < offset && alphaStop != size - 1) {
                                alphaStop++
                                continue
                            }
                            val alpha = if (current <= offset) {
                                alphaValues[alphaStop]
                            } else {
                                val previous = alphaOffsets[alphaStop - 1]
                                MathUtils.lerp(
                                    alphaValues[alphaStop - 1],
                                    alphaValues[alphaStop],
                                    (offset - previous) / (current - previous)
                                )
                            }
                            return@run Color.argb(
                                (alpha * 255.0f).toInt(),
                                Color.red(existingColor),
                                Color.green(existingColor),
                                Color.blue(existingColor)
                            )
                        }
                        throw IllegalArgumentException("Unreachable code.")
                    }
                    Color.argb(
                        (alphaValues[0] * 255.0f).toInt(),
                        Color.red(existingColor),
                        Color.green(existingColor),
                        Color.blue(existingColor)
                    )
                }
                interpolatedColors[offsetIndex] = interpolatedColor
            } else {
                // Opacity stop at this position: interpolate the color between the color stops.
                if (alphaIndex < 0) {
                    // A negative search result is turned into its insertion point.
                    alphaIndex = -(alphaIndex + 1)
                }
                val alpha = alphaValues[alphaIndex]
                val interpolatedColor = run {
                    // With fewer than two colors, or at the first color position, the first color
                    // is returned unchanged. Past the last color stop, the last color is used.
                    if (baseColors.size >= 2 && offset != floats[0]) {
                        var colorIndex = 1
                        while (colorIndex < count) {
                            val current = floats[colorIndex]
                            if (current < offset && colorIndex != count - 1) {
                                colorIndex++
                                continue
                            }
                            if (colorIndex == count - 1 && offset >= current) {
                                val c = baseColors[colorIndex]
                                return@run Color.argb(
                                    (alpha * 255.0f).toInt(),
                                    Color.red(c),
                                    Color.green(c),
                                    Color.blue(c)
                                )
                            }
                            val previous = floats[colorIndex - 1]
                            val start = baseColors[colorIndex - 1]
                            val end = baseColors[colorIndex]
                            // The fraction is the offset's place between the neighbouring stops:
                            // with stops 0 and 1, offset 0.25 gives 0.25.
                            val interpolated = CoverDrawable.interpolateColor(
                                start,
                                (offset - previous) / (current - previous),
                                end
                            )
                            return@run Color.argb(
                                (alpha * 255.0f).toInt(),
                                Color.red(interpolated),
                                Color.green(interpolated),
                                Color.blue(interpolated)
                            )
                        }
                        throw IllegalArgumentException("Unreachable code.")
                    }
                    baseColors[0]
                }
                interpolatedColors[offsetIndex] = interpolatedColor
            }
        }
        return GradientColor(offsets, interpolatedColors)
    }

    override fun resolveFontStyle(context: Context, str: String, flag: Boolean): Int = 0

    override fun getFallbackColor(context: Context, str: String): Int = colorCount

    /**
     * The previous state is kept only if it is a ValueStateImpl already holding colorCount;
     * otherwise a new state is made.
     */
    override fun createOrReuseState(previous: ValueState): ValueState {
        val previousState = previous as? ValueStateImpl
        return if (previousState != null && previousState.value == colorCount) {
            previousState
        } else {
            ValueStateImpl().apply {
                value = colorCount
            }
        }
    }
}
