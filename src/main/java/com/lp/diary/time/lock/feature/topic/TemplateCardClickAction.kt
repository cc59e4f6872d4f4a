/*
 * Handles the two clicks on a template card bound by TemplateTopicCallback: kind 0 is the card
 * itself and any other kind is its more icon. The card path starts DiaryEditorActivity from the
 * template and closes this screen. The icon path opens an action sheet whose two entries run
 * TemplateEditAction kinds 0 and 1 for the same template uuid. The view argument must be the
 * matching widget type, or the cast throws.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity

class TemplateCardClickAction(
    private val activity: TemplateAndTopicActivity,
    private val item: TemplateShowModel,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(view: Any?): Any? {
        val activity = activity
        val item = item
        when (kind) {
            0 -> { // card click: opens the editor with this template
                val card = view as MaterialCardView
                val uuid = item.templateInfo.uuid
                val intent = Intent()
                intent.setClass(activity, DiaryEditorActivity::class.java)
                // The flag is false here, whereas TemplateEditAction kind 0 sends true with the
                // same uuid key.
                intent.putExtra("for_edit_template", false)
                intent.putExtra("template_uuid", uuid)
                activity.startActivity(intent)
                // Finishing the activity means back from the editor does not return to this list.
                activity.finish()
            }
            else -> { // more icon: shows the template's action menu
                val moreIcon = view as ImageView
                val uuid = item.templateInfo.uuid
                AppDialogs.showActionSheet(
                    activity,
                    listOf(
                        DialogAction(
                            activity.getString(2131952258), 2131230947, destructive = false, selected = null,
                            run = TemplateEditAction(uuid, activity, (0).toInt()),
                        ),
                        DialogAction(
                            activity.getString(2131952256), 2131230946, destructive = true, selected = null,
                            run = TemplateEditAction(uuid, activity, (1).toInt()),
                        ),
                    ),
                    moreIcon, null, 0xAC, false, false, false, 0,
                )
            }
        }
        // The result is always Unit, which fits the (Any?) -> Any? shape that click listeners take
        // here.
        return Unit
    }
}
