/*
 * Two-argument function that ignores both arguments and always returns its constructor's layout.
 */
package com.lp.diary.time.lock.feature.premium

import kotlin.jvm.internal.Lambda

class FixedItemLayout(private val layout: Int) : Lambda<Int>(2), (Any, Int) -> Int {
    override operator fun invoke(addInterfaceType: Any, index: Int): Int = layout
}
