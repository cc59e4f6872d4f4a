/*
 * Maps a list index to a content type by passing the item at that index to contentType.
 */
package com.bridelix.compose.lineChart

import kotlin.jvm.internal.Lambda

class LineChartFirstContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Any?) -> Any? {
    fun invoke(index: Int): Any? = contentType.invoke(
        items.get(index)
    )

    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
