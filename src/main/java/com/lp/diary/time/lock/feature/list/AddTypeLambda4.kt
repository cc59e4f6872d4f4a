/*
 * Returns the fixed layout it was built with, ignoring both the model and position arguments.
 */
package com.lp.diary.time.lock.feature.list

import kotlin.jvm.internal.Lambda

class AddTypeLambda4(private val layout: Int) : Lambda<Int>(2), Function2<Any, Int, Int> {

    override fun invoke(model: Any, position: Int): Int {
        return layout
    }
}
