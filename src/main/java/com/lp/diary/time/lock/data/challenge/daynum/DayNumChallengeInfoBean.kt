/*
 * Describes one challenge that needs needDay recorded days; it counts as complete once dayList
 * holds at least that many entries, with repeated values counted too.
 */
package com.lp.diary.time.lock.data.challenge.daynum

data class DayNumChallengeInfoBean(
    val id: String,
    val needDay:Int,
    val dayList: MutableList<Long>,
    val rewardType:Int,
    val rewardId:String,
    val challengeSortIndex:Int,
) {
    fun hadComplete(): Boolean {
        return dayList.size >= needDay
    }
}
