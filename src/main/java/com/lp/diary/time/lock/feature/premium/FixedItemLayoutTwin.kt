/*
 * Like FixedItemLayout, it ignores both arguments and returns the layout it was given.
 */
package com.lp.diary.time.lock.feature.premium

import kotlin.jvm.internal.Lambda

class FixedItemLayoutTwin(private val layout: Int) : Lambda<Int>(2), (Any, Int) -> Int {
    override operator fun invoke(receiver: Any, index: Int): Int = layout
}
