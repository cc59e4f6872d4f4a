package com.bridelix.compose.barChart

import Je.k_2
import kotlin.jvm.internal.Lambda

/**
 * Key mapper that returns null for every item, whatever it is given.
 */
object BarChartFirstDefaultKey : Lambda<Any?>(1), k_2<Any?, Any?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
