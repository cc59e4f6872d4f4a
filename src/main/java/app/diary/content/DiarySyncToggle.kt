/*
 * Takes the current DiarySyncMetadata and a Long time; any mode other than 0 applies the same rule
 * to pinTime.
 */
package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

/** 切换收藏（mode 0）或置顶状态；状态变化时返回带新时间的副本，否则返回原状态。 */
class DiarySyncToggle(
    private val enabled: Boolean,
    private val mode: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(state: Any?, now: Any?): Any? = if (mode == 0) {
        val time = now as Long
        // 只在收藏状态变化时生成新状态。
        (state as DiarySyncMetadata).let {
            // A positive favoriteTime counts as favorited. Enabling an item that is already
            // favorited keeps its original time, and disabling sets the time to 0.
            if (it.favoriteTime > 0 != enabled)
                it.copy(favoriteTime = if (enabled) time else 0L)
            else it
        }
    } else {
        val time = now as Long
        (state as DiarySyncMetadata).let {
            if (it.pinTime > 0 != enabled) it.copy(pinTime = if (enabled) time else 0L) else it
        }
    }
}
