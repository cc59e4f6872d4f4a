package com.lp.diary.time.lock.feature.dialog

/** Returns the same layout for every item. */
private class HeadInfoLayoutType2(
    private val layout: Int
) : Function2<Any, Int, Int> {
    /**
     * Neither the item nor its position affects the result.
     */
    override fun invoke(param1: Any, param2: Int): Int = this.layout
}
