package com.lp.diary.time.lock.feature.panel.background

import kotlin.jvm.internal.Lambda

/**
 * Two-argument function that ignores both arguments and always returns the layout it was built
 * with.
 */
class FixedItemLayout(private val layout: Int) : Lambda<Int>(2), (Any, Int) -> Int {
    override fun invoke(obj: Any, i: Int): Int {
        return layout
    }
}
