/*
 * Returns the stored layout value for every receiver and position passed in.
 */
package com.lp.diary.time.lock.feature.editor.view

import kotlin.jvm.internal.Lambda

class FixedItemLayout(private val layout: Int) : Lambda<Int>(2),
    (Any, Int) -> Int {
    override fun invoke(receiver: Any, position: Int): Int = layout
}
