/*
 * A two-argument function that ignores both arguments and always returns the layout value given at
 * construction.
 */
package com.lp.diary.time.lock.feature.topic

import kotlin.jvm.internal.Lambda

class FixedItemLayout(
    val layout: Int
) : Lambda<Int>(2), (Any, Int) -> Int {
    override fun invoke(p1: Any, p2: Int): Int {
        return layout
    }
}
