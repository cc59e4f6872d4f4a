/*
 * A two-argument function that ignores both model and position and always returns the layout it
 * was built with.
 */
package com.lp.diary.time.lock.feature.sync

import kotlin.jvm.internal.Lambda

class ErrorListInterfaceTypeLayout(
    private val layout: Int,
) : Lambda<Int>(2), (Any, Int) -> Int {
    override fun invoke(
        model: Any,
        position: Int,
    ): Int = layout
}
