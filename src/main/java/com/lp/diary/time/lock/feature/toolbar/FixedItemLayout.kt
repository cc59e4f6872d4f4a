/*
 * A two-argument function that ignores both of its arguments and always returns the layout value
 * it was built with.
 */
package com.lp.diary.time.lock.feature.toolbar

import kotlin.jvm.internal.Lambda

class FixedItemLayout(
    private val layout: Int
) : Lambda<Int>(2), Function2<Any, Int, Int> {

    override fun invoke(
        addInterfaceType: Any,
        i: Int
    ): Int {
        return layout
    }
}
