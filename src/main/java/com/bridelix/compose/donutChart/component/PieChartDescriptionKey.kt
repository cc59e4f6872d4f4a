package com.bridelix.compose.donutChart.component

import kotlin.jvm.internal.Lambda

/**
 * Looks up $items[p1] and applies $key to it; an index outside the list throws before $key runs.
 */
class PieChartDescriptionKey(private val `$key`: Function1<Any?, Any?>?, private val `$items`: kotlin.collections.List<*>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return `$key`!!.invoke(`$items`[p1])
    }
}
