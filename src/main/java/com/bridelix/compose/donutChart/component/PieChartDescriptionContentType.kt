/*
 * Resolves a content type for an index by passing $items[p1] to $contentType, which must be
 * non-null.
 */
package com.bridelix.compose.donutChart.component

import kotlin.jvm.internal.Lambda

class PieChartDescriptionContentType(
    private val `$contentType`: Function1<Any?, Any?>?,
    private val `$items`: kotlin.collections.List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return `$contentType`!!.invoke(`$items`[p1])
    }
}
