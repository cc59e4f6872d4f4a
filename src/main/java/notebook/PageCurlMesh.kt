/*
 * Builds a page mesh: rows of 29 points sampled from a curled surface, with extra rows near the
 * top and bottom, are cut into triangles whose directed edges are then walked into faces. It also
 * records the highest z reached and a 0–1 shade derived from it; everything is computed once in
 * init.
 */
package notebook

import app.diary.importer.CommonUtils
import app.util6.MiscUtils
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PageCurlMesh(
    width: Double,
    height: Double,
    flex: Double,
    tilt: Double
) {
    val vertices: List<PaperPoint>
    val faces: List<List<Int>>
    val maxCurl: Double
    val curlShade: Double

    init {
        // A nonpositive size or a flex outside the open interval 0 to 1 yields an empty mesh with
        // zero curl and shade.
        if (width <= 0 || height <= 0 || flex <= 0 || flex >= 1) {
            vertices = emptyList()
            faces = emptyList()
            maxCurl = 0.0
            curlShade = 0.0
        } else {
            val columns = 28
            val source = SurfaceCache.surfaceAt(flex, tilt)
            val metrics = MiscUtils.calculateMetrics(width, height)
            val curlRadius = metrics.second
            // 25 evenly spaced rows; with a positive radius r, four more rows go toward each edge
            // at r(1 - cos(πk/8)) for k = 1..4, about 0.076r for k = 1 and exactly r for k = 4.
            val rowValues = (0..24).map { it * height / 24 }.toCollection(ArrayList(25))
            if (curlRadius > 0) {
                repeat(4) { column ->
                    val value = curlRadius * (1 - cos(PI * (column + 1) / 8.0))
                    rowValues.add(value)
                    rowValues.add(height - value)
                }
            }

            val points = ArrayList<PaperPoint>(rowValues.size * (columns + 1))
            var maximum = 0.0
            rowValues.distinct().sorted().forEach { rowY ->
                val amount = if (curlRadius > 0) {
                    // amount is 0 at least r away from both edges and reaches 1 on an edge row;
                    // rowY = r/2 gives 0.5.
                    max(0.0, (curlRadius - min(rowY, height - rowY)) / curlRadius)
                } else {
                    0.0
                }
                // Caps each row's x along a quarter circle: amount 0 allows the full width, amount
                // 1 pulls the cap in by metrics.first.
                val scaledX = width - metrics.first + metrics.first * sqrt(max(0.0, 1 - amount * amount))
                repeat(columns + 1) { column ->
                    val point = source.pointAt(
                        min(column * width / columns, scaledX),
                        rowY,
                        width,
                        height
                    )
                    maximum = max(maximum, point.z)
                    val innerOffset = point.z * 0.0
                    points.add(
                        PaperPoint(
                            point.x - innerOffset,
                            point.y - innerOffset,
                            0.0,
                            0.0
                        )
                    )
                }
            }
            vertices = points
            maxCurl = maximum
            // Smoothstep of the curl relative to 6% of the width; a curl of 0.03·width gives v =
            // 0.5 and shade 0.5.
            val value = (maximum / (0.06 * width)).coerceIn(0.0, 1.0)
            curlShade = value * value * (3 - 2 * value)

            val capacity = points.size
            val edges = HashMap<Int, Int>(3 * capacity)
            val triangles = ArrayList<Int>(3 * capacity)
            // Points are stored row by row, 29 per row, so vertex (row, column) has index row·29 +
            // column.
            val rowCount = points.size / (columns + 1)
            repeat(rowCount - 1) { rowIndex ->
                repeat(columns) { column ->
                    val topLeft = rowIndex * (columns + 1) + column
                    CommonUtils.processTriangle(
                        points,
                        capacity,
                        edges,
                        triangles,
                        topLeft,
                        topLeft + 1,
                        topLeft + columns + 1
                    )
                    CommonUtils.processTriangle(
                        points,
                        capacity,
                        edges,
                        triangles,
                        topLeft + 1,
                        topLeft + columns + 2,
                        topLeft + columns + 1
                    )
                }
            }

            // Each edge code splits as first vertex × capacity + second vertex; the sign of its
            // edges value picks the direction, and its magnitude how many copies go onto that
            // vertex's outgoing list.
            val stack = Array(points.size) { arrayListOf<Int>() }
            triangles.forEach { edge ->
                val key = edges.getValue(edge)
                val leftVertex = edge / capacity
                val rightVertex = edge % capacity
                repeat(kotlin.math.abs(key)) {
                    if (key > 0) {
                        stack[leftVertex].add(rightVertex)
                    } else {
                        stack[rightVertex].add(leftVertex)
                    }
                }
            }

            // Follow the directed edges until each walk returns to its start vertex
            val builtFaces = ArrayList<List<Int>>()
            for (start in points.indices) {
                while (stack[start].isNotEmpty()) {
                    val face = ArrayList<Int>()
                    var vertex = start
                    do {
                        face += vertex
                        // Each step consumes one outgoing edge, so every edge lands in exactly one
                        // walk; a reached vertex with no edge left would make removeAt throw.
                        vertex = stack[vertex].removeAt(stack[vertex].lastIndex)
                    } while (vertex != start)
                    if (face.size > 2) {
                        builtFaces.add(face)
                    }
                }
            }
            faces = builtFaces
        }
    }
}
