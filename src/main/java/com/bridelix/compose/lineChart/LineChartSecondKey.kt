/*
 * Maps a list index to a key by passing the item at that index to key.
 */
package com.bridelix.compose.lineChart

import kotlin.jvm.internal.Lambda

class LineChartSecondKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Any?) -> Any? {
    fun invoke(index: Int): Any? = key.invoke(items.get(index))
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
