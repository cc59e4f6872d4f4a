/*
 * Places a point in a flat lookup table and blends the table entries around it. X picks one of 60
 * columns, and Y picks one segment of params.
 */
package notebook

import kotlin.math.min
import notebook.FlexPaperSurface.params
import notebook.FlexPaperSurface.table

internal class ColorSampler(standardX: Double, standardY: Double) {
	/**
	 * A standardX of 1.0 gives index 59 and fraction 1.0, so the right edge reads column 60 in
	 * full.
	 */
	val index = min(59, (standardX * 60).toInt())
	val fraction = standardX * 60 - index
	val segment: Int
	val segmentFraction: Double

	init {
		val top = (standardY.coerceIn(-1.0, 1.0) + 1) / 2
		segment = (0 until params.size - 1).firstOrNull { top <= params[it + 1] } ?: (params.size - 2)
		segmentFraction = (top - params[segment]) / (params[segment + 1] - params[segment])
	}

	// Interpolates between neighbouring index columns, then between neighbouring segments.
	fun interpolate(block: Int, component: Int): Double {
		val location = (segment * 61 + index) * 725 * 3 + block * 3 + component
		// 2_175 is one column step (725 * 3), and 132_675 is one segment step (61 * 2_175).
		val lower = table[location] + (table[location + 2_175] - table[location]) * fraction
		val upper = table[location + 132_675] + (table[location + 134_850] - table[location + 132_675]) * fraction
		return (lower + (upper - lower) * segmentFraction) / 30_000.0
	}
}
