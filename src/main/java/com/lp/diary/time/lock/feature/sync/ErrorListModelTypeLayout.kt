/*
 * Returns its fixed layout for every model and position passed in, ignoring both arguments.
 */
package com.lp.diary.time.lock.feature.sync

import kotlin.jvm.internal.Lambda

class ErrorListModelTypeLayout(
    private val layout: Int,
) : Lambda<Int>(2), (Any, Int) -> Int {
    override fun invoke(
        model: Any,
        position: Int,
    ): Int = layout
}
