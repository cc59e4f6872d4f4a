/*
 * For kind 0, copies the adapter's current uuid order on the calling thread and runs
 * ReorderMoodsJob with it on Dispatchers.IO within the activity's lifecycleScope. Any other kind
 * starts the PremiumGate flow for the activity.
 */
package app.mood2

import androidx.lifecycle.lifecycleScope
import app.diary.model.MoodInfo
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MoodSaveAction(val activity: MoodManageActivity, val kind: Int) :
    Function0<Unit> {
    override fun invoke() {
        val action = kind

        when (action) {
            0 -> {
                val adapter: MoodAdapter = activity.moodAdapter
                val orderedUuids: ArrayList<String> =
                    ArrayList<String>((if (adapter.moodList is Collection<*>) adapter.moodList.size else 10)).apply {
                        for (next: MoodInfo in adapter.moodList) {
                            val uuid: String = next.uuid
                            add(uuid)
                        }
                    }

                activity.lifecycleScope.launch(Dispatchers.IO) { ReorderMoodsJob(activity, orderedUuids).run() }
            }

            else -> {
                PremiumGate.startPerActivity(activity)
            }
        }
    }
}
