/*
 * Maps an index to a content type by applying $contentType to the item at that index in $items.
 */
package com.bridelix.compose.barChart

import kotlin.jvm.internal.Lambda

class BarChartFirstContentType(private val `$contentType`: Function1<Any?, Any?>?, private val `$items`: kotlin.collections.List<*>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return `$contentType`!!.invoke(`$items`[p1])
    }
}
