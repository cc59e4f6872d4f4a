/*
 * A one-argument lambda that ignores its argument and always returns null; INSTANCE is a shared
 * instance.
 */
package com.bridelix.compose.lineChart

import kotlin.jvm.internal.Lambda

class LineChartSecondDefaultContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = LineChartSecondDefaultContentType()
    }
}
