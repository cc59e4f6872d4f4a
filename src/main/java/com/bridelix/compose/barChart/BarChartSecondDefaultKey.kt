package com.bridelix.compose.barChart

import kotlin.jvm.internal.Lambda

/**
 * A stateless singleton whose invoke discards its argument and yields null.
 */
object BarChartSecondDefaultKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
