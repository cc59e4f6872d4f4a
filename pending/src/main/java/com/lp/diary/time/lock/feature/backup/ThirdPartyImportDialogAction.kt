/*
 * Applies one mapping choice for a single imported tag source, with the branch picked by kind.
 * Kind 0 marks the source skipped. Kind 1 opens a dialog whose autocomplete field lists the
 * existing tag names. Kind 2 checks the tag limit before it opens a dialog to name a new tag. Any
 * other kind records the source and opens the premium gate. Every mapping lives in the activity
 * view model's tagMappings, keyed by the source tag, and ImportMatchDialogShowListener handles
 * each dialog once it is shown.
 */
package com.lp.diary.time.lock.feature.backup

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import app.ui.clicks.ClickDispatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMappingPolicy
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.list.PremiumGate
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.TagDraftExisting
import importmodel.TagMappingSkip

/**
 * tag is the source key into viewModel.tagMappings, and kind selects the branch run by invoke.
 */
class ThirdPartyImportDialogAction(
    val activity: ThirdPartyImportFlowActivity,
    val tag: String,
    val kind: Int,
) : () -> Unit {
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                // Overwrites whatever mapping this source had before; the list is then re-rendered
                // to show it.
                activity.viewModel.tagMappings[tag] = TagMappingSkip
                activity.renderTagMappings()
            }
            1 -> {
                val view = AutoCompleteTextView(activity)
                val existing = activity.viewModel.tagMappings[tag] as? TagDraftExisting
                // Prefills the current existing-tag choice, or the source tag itself when the
                // mapping is absent or of another type; false keeps the dropdown from filtering on
                // this programmatic text.
                view.setText(existing?.name ?: tag, false)
                view.setSelection(view.text.length)
                view.threshold = 0
                view.maxLines = 1
                view.dropDownHeight = activity.dp(320)
                val names = activity.viewModel.existingTags.map { it.name }
                view.setAdapter(ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, names))
                view.setOnClickListener(ClickDispatcher(29, view))
                val padding = activity.dp(24)
                val layout = LinearLayout(activity)
                layout.setPadding(padding, 0, padding, 0)
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                layout.addView(view, -1, -2)
                val builder = MaterialAlertDialogBuilder(activity)
                builder.d(2131953872)
                val dialog = builder.e(layout).b().c(2131953840, null).create()
                dialog.setOnShowListener(ImportMatchDialogShowListener(dialog, activity, view, tag))
                dialog.show()
            }
            2 -> {
                val limits = ThirdPartyImportFlowActivity.tagLimits()
                val existingCount = activity.viewModel.existingTags.size
                val mappings = activity.viewModel.tagMappings
                // Distinct new tags already requested by the other sources
                val newTagKeys = HashSet<String>()
                // This source's own entry is skipped so re-editing a create mapping is not counted
                // twice, and the set collapses sources sharing a draft key into one new tag.
                for ((key, value) in mappings) {
                    if (key != tag && value is TagDraftCreate) {
                        newTagKeys.add(value.draft.key)
                    }
                }
                // One more for the tag this source would create. Example: max 50, existing 48,
                // others creating keys a, a and b gives 2 keys, so requested 3 exceeds remaining 2
                // and is blocked.
                val requested = newTagKeys.size + 1
                // Computed as Long and clamped at zero below, so when existing tags already exceed
                // the maximum every request is blocked.
                val remaining = limits.maxTagCount.toLong() - existingCount
                val blockReason = if (requested > remaining.coerceAtLeast(0L)) {
                    ThirdPartyImportMappingPolicy.BlockReason.TAG_LIMIT
                } else {
                    null
                }
                if (blockReason != null) {
                    // Premium accounts only see the message, while other accounts get a prompt
                    // whose action is ThirdPartyImportFlowAction with kind 1.
                    if (limits.isPremiumAccount) {
                        activity.showMessage(2131953860)
                    } else {
                        val message = androidx.work.impl.model.f.k(2131953860)
                        AppDialogs.showPromptDialogWithText(4, activity, ThirdPartyImportFlowAction(activity, 1), message)
                    }
                } else {
                    val text = EditText(activity)
                    val created = activity.viewModel.tagMappings[tag] as? TagDraftCreate
                    text.setText(created?.draft?.name ?: tag)
                    text.setSelection(text.text.length)
                    text.maxLines = 1
                    // The same 24dp padding as kind 1, computed here straight from the display
                    // density.
                    val padding = (24 * activity.resources.displayMetrics.density).toInt()
                    val layout = LinearLayout(activity)
                    layout.setPadding(padding, 0, padding, 0)
                    layout.addView(text, -1, -2)
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.d(2131953832)
                    val dialog = builder.e(layout).b().c(2131953840, null).create()
                    // This listener takes the text field before the activity, the reverse of the
                    // kind 1 call.
                    dialog.setOnShowListener(ImportMatchDialogShowListener(dialog, text, activity, tag))
                    dialog.show()
                }
            }
            else -> {
                // The source key and flag are stored in the view model so the choice can be
                // resumed after the premium screen returns.
                activity.viewModel.pendingTagSourceKey = tag
                activity.viewModel.tagUpgradePending = true
                PremiumGate.open(activity, 6)
            }
        }
    }
}
