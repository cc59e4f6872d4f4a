/*
 * A two-argument function that ignores its receiver and index and always returns the layout value
 * passed to its constructor.
 */
package com.lp.diary.time.lock.feature.toolbar

import kotlin.jvm.internal.Lambda

class FixedItemLayoutTwin(
    private val layout: Int
) : Lambda<Int>(2), Function2<Any, Int, Int> {

    override fun invoke(
        receiver: Any,
        i: Int
    ): Int {
        return layout
    }
}
