package com.lp.diary.time.lock.feature.dialog

/** Returns the same layout for every item. */
private class HeadInfoLayoutType1(
    private val layout: Int
) : Function2<Any, Int, Int> {
    /**
     * The position argument is ignored too.
     */
    override fun invoke(param1: Any, param2: Int): Int = this.layout
}
