/*
 * Chooses what happens when the user asks to add a mood. When `isLimitReached` is true it launches
 * CustomMoodCreateActivity through the activity's result launcher; otherwise it shows an info
 * dialog.
 */
package app.mood2

import android.content.Intent
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.mood.MoodManageActivity

class OpenMoodEditorJob(
    private val isLimitReached: Boolean,
    private val activity: MoodManageActivity
) {

    fun run() {
        if (isLimitReached) {
            val intent = Intent(activity, CustomMoodCreateActivity::class.java).apply {
                // Marks the launch as coming from the mood management screen.
                putExtra("extra_from_manage", true)
            }
            // Uses the launcher so the created mood comes back to MoodManageActivity as an
            // activity result.
            activity.resultLauncher.launch(intent)
        } else {
            AppDialogs.showInfoDialog(activity)
        }
    }
}
