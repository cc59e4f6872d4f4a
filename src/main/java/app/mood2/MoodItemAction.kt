/*
 * Runs a per-mood action from MoodManageActivity, chosen by kind. Kind 0 opens
 * CustomMoodCreateActivity for editing through the activity's result launcher. Any other kind logs
 * the request and shows a confirmation dialog whose delete button hands off to ActionDispatcher.
 * Both paths return early when activity.canProceed rejects the mood.
 */
package app.mood2

import android.content.Intent
import android.util.Log
import app.callbacks.ActionDispatcher
import app.diary.model.MoodInfo
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.tencent.mm.opensdk.modelbiz.a_2

internal class MoodItemAction(val activity: MoodManageActivity, val kind: Int) :
    Function1<MoodInfo, Unit> {
    override fun invoke(mood: MoodInfo) {
        val action = kind

        when (action) {
            0 -> {
                if (!activity.canProceed(mood)) return

                run {
                    val msg: String =
                        "编辑心情: " + mood.name + ", uuid: " + mood.uuid
                    Log.i("MoodManageActivity", Thread.currentThread().name + ":" + msg)
                }
                val intent: Intent =
                    Intent(activity, CustomMoodCreateActivity::class.java)
                // The extras mark the launch as coming from the manage screen and name the mood by
                // uuid.
                intent.putExtra("extra_from_manage", true)
                intent.putExtra("extra_mood_uuid", mood.uuid)
                // Launching through resultLauncher lets the manage activity handle the result when
                // the edit screen closes.
                activity.resultLauncher.launch(intent)
            }

            else -> {
                if (!activity.canProceed(mood)) return

                val msg: String =
                    "删除心情: " + mood.name + ", uuid: " + mood.uuid
                a_2.s(Thread.currentThread().name, ":", msg, "MoodManageActivity")
                val title: String = activity.getString(R.string.dialog_title_delete)
                val content: String =
                    activity.getString(R.string.msg_delete_custom_mood, mood.getDisplayName(activity))
                val deleteText: String = activity.getString(R.string.dialog_btn_delete)
                // Nothing is deleted here; only the delete button runs ActionDispatcher code 12
                // with the mood, and cancel has no handler.
                AppDialogs.createAlertDialog(
                    activity,
                    title,
                    content,
                    DialogButton(
                        deleteText,
                        true,
                        { dialog -> ActionDispatcher(activity, 12, mood).invoke(dialog) }
                    ),
                    DialogButton(activity.getString(R.string.button_cancel)),
                    layout = GlassAlertDialog.Layout.Prompt
                )
            }
        }
    }
}
