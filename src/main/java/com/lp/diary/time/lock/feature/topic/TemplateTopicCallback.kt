/*
 * Dispatches the template-and-topic screen's callbacks by kind: tab switching (0 and 2), binding a
 * template list item (1), the back button (3), creating a template (4), refreshing the topic
 * adapter (5) and the done button (any other kind). The tab kinds keep activity.selectedTemplate,
 * the text colours and the visibility of the two root layouts in step. Item binding wires each
 * card to TemplateCardClickAction, and the create and done paths start DiaryEditorActivity with
 * different extras. Each kind casts view to a fixed widget type, except 1, which expects a
 * BindingViewHolder, and 5, which ignores it.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.theme.ThemeManager
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import app.util6.ErrorReporter
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setImageTint
import app.util5.AppUtils.Companion.setVisible

class TemplateTopicCallback(
    private val activity: TemplateAndTopicActivity,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(view: Any?): Any? {
        when (kind) {
            0 -> { // template tab selected
                val textTemplate = view as TextView
                // The flag, colours and visibility are set together, and kind 2 mirrors them with
                // opposite values; dropping one would let the highlighted tab and the shown layout
                // disagree.
                activity.selectedTemplate = true
                activity.updateTextColors(true)
                activity.binder.lyTemplateRoot.setVisible()
                activity.binder.lyTopicRoot.setGone()
            }

            1 -> { // binds one template item
                val itemHolder = view as com.drake.brv.BindingAdapter.BindingViewHolder
                val item = itemHolder.c() as TemplateShowModel
                val cardView = itemHolder.itemView.findViewById<MaterialCardView>(R.id.ivTopic)
                // Colours are read from the current theme on every bind. the default theme is the
                // fallback when the current theme is not ThemeColors, so a rebind picks up a theme
                // change.
                cardView?.setCardBackgroundColor(
                    ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getAccentColor()
                )
                val textView = itemHolder.itemView.findViewById<TextView>(R.id.tvTopic)
                val templateInfo = item.templateInfo
                textView?.apply {
                    text = templateInfo.templateName
                    setTextColor(
                        ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getDividerColor()
                    )
                }
                val textDesc = itemHolder.itemView.findViewById<TextView>(R.id.tvContent)
                textDesc?.apply {
                    text = templateInfo.templateDesc
                    setTextColor(
                        ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getDividerColorFaded()
                    )
                }
                val cardClick = itemHolder.itemView.findViewById<MaterialCardView>(R.id.cvTopic)
                cardClick?.apply {
                    setCardBackgroundColor(
                        ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getBaseColor()
                    )
                    // Kind 0 handles the card body, which starts the editor from this template.
                    this.setDebouncedClickListener(0x1F4L, TemplateCardClickAction(activity, item, (0).toInt()), )
                }
                val iconMore = itemHolder.itemView.findViewById<ImageView>(R.id.ivMore)
                iconMore?.apply {
                    this.setImageTint(((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getDividerColor())
                    // Kind 1 handles the more icon, which opens the two-entry action sheet for
                    // this template.
                    this.setDebouncedClickListener(0x1F4L, TemplateCardClickAction(activity, item, (1).toInt()), )
                }
            }

            2 -> { // topic tab selected
                val textTopic = view as TextView
                activity.selectedTemplate = false
                activity.updateTextColors(false)
                activity.binder.lyTopicRoot.setVisible()
                activity.binder.lyTemplateRoot.setGone()
            }

            3 -> { // back button
                val btnBack = view as ImageView
                activity.finish()
            }

            4 -> { // create a new template
                val createTemplate = view as MaterialCardView
                // While templateItems is null, the click does nothing.
                if (activity.templateItems != null) {
                    val templates = activity.templateItems
                    val count = templates?.size ?: 0
                    // The two-template limit applies unless both shouldBypassInit() and
                    // optimizeMemoryUsage() return true. With the limit on, 0 or 1 templates open
                    // the editor, and 2 or more show the warning.
                    val shouldShow = if (!ErrorReporter.getInstance().shouldBypassInit() ||
                        !NativeLib.optimizeMemoryUsage()) {
                        count < 2
                    } else {
                        true
                    }
                    if (shouldShow) {
                        val intent = Intent()
                        intent.setClass(activity, DiaryEditorActivity::class.java)
                        intent.putExtra("for_edit_template", true)
                        // This sends an empty uuid with edit mode set, whereas TemplateEditAction
                        // kind 0 sends an existing uuid.
                        intent.putExtra("template_uuid", "")
                        activity.startActivity(intent)
                    } else {
                        AppDialogs.showMessageDialog(
                            androidx.work.impl.model.f.k(R.string.warning_two_template),
                            activity,
                            TemplateLaunchAction(activity, 0),
                            null,
                        )
                    }
                }
            }

            5 -> { // refreshes the adapter with the selected topics
                val adapter = activity.templateAdapter
                if (adapter != null) {
                    // The refresh is skipped while the adapter is not built yet, but
                    // updateCardStyle still runs.
                    adapter.g(activity.viewModel.selectedTopic)
                }
                activity.updateCardStyle()
            }

            else -> { // done: opens the editor with the selected topics attached
                val done = view as MaterialCardView
                if (activity.viewModel.selectedTopic.isNotEmpty()) {
                    // For example, topics whose content is a and b give "a,b". With nothing
                    // selected, the done button does nothing.
                    val attachValue = activity.viewModel.selectedTopic
                        .takeIf { it.isNotEmpty() }
                        ?.joinToString(",") { it.content }
                        .orEmpty()
                    val pairs = arrayOf(
                        Pair("topic_attach", attachValue),
                    )
                    val intent = Intent(activity, DiaryEditorActivity::class.java)
                        .putExtras(W1_2.x(*pairs))
                    activity.startActivity(intent)
                    // Finishing the activity means back from the editor does not return to the
                    // topic picker.
                    activity.finish()
                }
            }
        }
        return Unit
    }
}
