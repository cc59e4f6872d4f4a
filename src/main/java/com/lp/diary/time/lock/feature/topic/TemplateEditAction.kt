/*
 * Runs one of the two entries of a template's action sheet built in TemplateCardClickAction. Kind
 * 0 opens DiaryEditorActivity in template-edit mode for the uuid. Any other kind asks for
 * confirmation first, and on confirm hands the uuid to ActionDispatcher together with a
 * TemplateLaunchAction that sets the activity's templateChanged flag. An empty uuid makes either
 * kind do nothing.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity

class TemplateEditAction(
    private val uuid: String,
    private val activity: TemplateAndTopicActivity,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        val uuid = uuid
        val activity = activity
        when (kind) {
            0 -> { // edit template
                if (uuid.length > 0) {
                    val intent = Intent()
                    intent.setClass(activity, DiaryEditorActivity::class.java)
                    intent.putExtra("for_edit_template", true)
                    intent.putExtra("template_uuid", uuid)
                    // Unlike the card click, this path leaves the list screen open under the
                    // editor.
                    activity.startActivity(intent)
                }
            }
            else -> { // asks for confirmation before running the template action
                if (uuid.length > 0) {
                    val markChanged = TemplateLaunchAction(activity, 1)
                    // The dispatcher receives the uuid and the follow-up; this class never sets
                    // templateChanged itself.
                    val confirmAction = ActionDispatcher(uuid, 8, markChanged)
                    val title = activity.getString(2131952455)
                    val confirmText = activity.getString(2131952116)
                    val confirm = DialogButton(confirmText, true) { confirmAction(it) }
                    val cancelText = activity.getString(2131952018)
                    // The message body is empty, and the cancel button carries no action of its
                    // own.
                    AppDialogs.createAlertDialog(
                        activity,
                        title,
                        "",
                        confirm,
                        DialogButton(cancelText),
                        null, 0, null, null,
                        GlassAlertDialog.Layout.Prompt,
                        false, 0, null,
                    )
                }
            }
        }
    }
}
