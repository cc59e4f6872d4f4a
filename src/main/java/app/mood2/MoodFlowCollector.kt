/*
 * Handles values emitted by database flows and chooses its action from `type`. Type 0 compares an
 * emitted mood list with the MoodManageActivity's current list and, only when they differ,
 * replaces the activity's list and notifies its adapter. Type 1 ignores the emitted list and asks
 * a NotebookQuickAddActivity to refresh its search. Any other type throws. Because the list in the
 * activity is changed in place, the adapter keeps the same list object.
 */
package app.mood2

import android.util.Log
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.tencent.mm.opensdk.modelbiz.a_2
import app.diary.model.MoodInfo
import kotlinx.coroutines.flow.FlowCollector

// One collector shared by several flows; `type` selects what is done with each emitted value.
class MoodFlowCollector(
    private val type: Int,
    private val target: Any
) : FlowCollector<Any?> {

    /**
     * Casts `value` and `target` without checks, so a type whose target or value does not match
     * fails with ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                val newMoods = value as List<*>
                val logMsg = "收到数据库更新，共" + newMoods.size + "条"
                a_2.v(Thread.currentThread().getName(), ":", logMsg, "MoodManageActivity")
                val activity = target as MoodManageActivity
                val currentList = activity.moods
                var changed = true
                // A size difference alone counts as a change; with equal sizes the items are
                // compared by position, so two empty lists count as unchanged.
                if (currentList.size == newMoods.size) {
                    changed = false
                    val size = currentList.size
                    for (i in 0 until size) {
                        val oldItem = currentList[i] as MoodInfo
                        val newItem = newMoods[i] as MoodInfo
                        // A changed uuid at any index marks a change, so a reorder of the same
                        // moods is still detected.
                        if (oldItem.uuid != newItem.uuid) {
                            val diffMsg = "Diff检查：位置" + i + " UUID变化 " + oldItem.uuid + " -> " + newItem.uuid
                            a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                            changed = true
                            break
                        } else if (oldItem.getDisplayName(null) != newItem.getDisplayName(null) || oldItem.score != newItem.score || oldItem.coreFileName != newItem.coreFileName || oldItem.moodColor != newItem.moodColor || oldItem.sortNum != newItem.sortNum) {
                            val diffMsg = "Diff检查：位置" + i + " 属性变化 " + oldItem.name
                            a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                            changed = true
                            break
                        }
                    }
                } else {
                    val diffMsg = "Diff检查：数量变化 " + currentList.size + " -> " + newMoods.size
                    a_2.v(Thread.currentThread().getName(), ":", diffMsg, "MoodManageActivity")
                }

                // Skipping an unchanged list avoids a full adapter refresh on every database
                // emission.
                if (!changed) {
                    Log.d("MoodManageActivity", Thread.currentThread().getName() + ":数据无变化，跳过UI刷新")
                } else {
                    Log.d("MoodManageActivity", Thread.currentThread().getName() + ":数据有变化，刷新UI")
                    // The list is cleared and refilled instead of reassigned, so the adapter's
                    // reference to it stays valid.
                    currentList.clear()
                    @Suppress("UNCHECKED_CAST")
                    currentList.addAll(newMoods as List<MoodInfo>)
                    activity.moodAdapter.notifyDataSetChanged()
                }
            }
            // The emitted list is cast but not used; each emission only triggers a search refresh.
            1 -> {
                val items = value as List<*>
                val activity = target as NotebookQuickAddActivity
                activity.refreshSearch()
            }
            else -> error("type $type: library copy or unreached, see MoodFlowCollectorLibraryCopies.kt / MoodFlowCollectorUnreached.kt")
        }
    }
}
