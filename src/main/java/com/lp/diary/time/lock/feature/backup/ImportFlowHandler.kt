/*
 * Serves as a single callback for the third-party import flow activity, with the branch chosen by
 * the kind fixed at construction. Kinds 0 and 3 forward commit and analysis progress only while
 * the matching state is running. Kind 1 opens a mood or tag choice for a given string, depending
 * on the current step. Kind 2 lays out the screen from the analysis state, and any other kind lays
 * it out from the commit state. Every branch reads and writes the activity's view model, so the
 * screen shown follows its step, result and mapping fields.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity.Step
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileException
import dialogs.DialogActionClickListener
import app.backup.thirdparty.MoodDraftCreate
import importmodel.TagAutoMapping
import app.backup.thirdparty.ThirdPartyImportAnalysisProgress
import app.backup.thirdparty.ThirdPartyImportResult
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

/**
 * Each branch casts its argument to the type it expects, so passing a value of another type throws
 * ClassCastException.
 */
class ImportFlowHandler(private val activity: ThirdPartyImportFlowActivity,
                        private val kind: Int)  :
    (Any?) -> Any?
    {

    override fun invoke(o: Any?): Any? { when(kind) {
            0 -> {
                // A null count is tolerated unless the commit is running, where the !! throws
                // NullPointerException.
                val count: Int? = o as Int?

                if (activity.viewModel().commitState.value == CommitRunning) activity.showCommitProgress(count!!)

                return Unit
            }
            1 -> {
                // The string is the mood sheet's title, and every option listener in both dialogs
                // receives it.
                val s: String = o as String

                activity.apply {
                    when (viewModel().step) {
                        Step.MOOD -> {
                            // Only mappings that create a new mood are kept, and drafts are
                            // deduplicated by uuid. Two source moods mapped to the same new draft
                            // therefore count as one.
                            val moods = viewModel().moodMappings.values.filterIsInstance<MoodDraftCreate>().map { it.draft }.distinctBy { it.uuid }
                            // Inflated without a parent, so the sheet gets its layout params
                            // explicitly before setContentView.
                            val view = layoutInflater.inflate(2131558471, null, false)

                            // Looks up a child of the inflated sheet; a missing view fails like a generated binding does.
                            @Suppress("UNCHECKED_CAST")
                            fun <T : View> requireView(id: Int): T =
                                D1_2.n(id, view) as T?
                                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

                            val cancelButton: TextView = requireView(2131361854)
                            val topOption: TextView = requireView(2131361855)
                            val middleOption: TextView = requireView(2131361857)
                            val optionsGroup: LinearLayout = requireView(2131361860)
                            val bottomOption: TextView = requireView(2131361861)
                            val topOptionDivider: View = requireView(2131362558)
                            val dragHandle: View = requireView(2131362610)
                            val divider: View = requireView(2131363416)
                            // The inflated root is the sheet itself; a root of another type would
                            // throw ClassCastException here.
                            val sheet = view as LinearLayout
                            val subtitle: TextView = requireView(2131363455)
                            val title: TextView = requireView(2131363458)

                            val dialog = BottomSheetDialog(this)
                            // The theme of a running transition wins; when that is not a
                            // ThemeColors, the current theme from ThemeManager is used.
                            val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
                            title.text = s
                            // The top option is hidden only when there are no existing moods and
                            // no new drafts, since it would offer nothing; its divider follows it.
                            topOption.visibility = if (!(viewModel().existingMoods.isEmpty() && moods.isEmpty())) View.VISIBLE else View.GONE
                            topOptionDivider.visibility = if (topOption.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                            sheet.background = GradientDrawable().apply {
                                setColor(theme.textColor)
                                cornerRadius = activity.dp(26).toFloat()
                            }
                            sheet.elevation = activity.dp(16).toFloat()
                            dragHandle.background = GradientDrawable().apply {
                                // Alpha 140 of 255 leaves the drag handle about 55% opaque.
                                setColor(ColorUtils.setAlphaComponent(theme.navColor, 140))
                                cornerRadius = activity.dp(3).toFloat()
                            }
                            optionsGroup.background = GradientDrawable().apply {
                                setColor(theme.dayTextColor)
                                cornerRadius = activity.dp(18).toFloat()
                            }
                            title.setTextColor(theme.subtitleColor)
                            subtitle.setTextColor(theme.outlineColor)
                            listOf(topOption, middleOption, bottomOption)
                                .forEach {
                                    it.setTextColor(theme.subtitleColor)
                                    it.compoundDrawableTintList =
                                        ColorStateList.valueOf(theme.outlineColor)
                                    ThirdPartyImportFlowActivity.applyPressFeedback(it, 0.985f)
                                }
                            cancelButton.setTextColor(theme.outlineColor)
                            ThirdPartyImportFlowActivity.applyPressFeedback(cancelButton, 0.97f)
                            // Alpha 46 of 255, about 18% opaque, is shared by both dividers.
                            val dividerColor = ColorUtils.setAlphaComponent(theme.navColor, 46)
                            topOptionDivider.setBackgroundColor(dividerColor)
                            divider.setBackgroundColor(dividerColor)
                            // Each listener gets the dialog along with the activity and s; the top
                            // option also gets the deduplicated drafts.
                            topOption.setOnClickListener(DialogActionClickListener(dialog, this, s, moods, 2))
                            middleOption.setOnClickListener(MoodOptionClickListener(dialog, this, s, 0))
                            bottomOption.setOnClickListener(MoodOptionClickListener(dialog, this, s, 1))
                            cancelButton.setOnClickListener(DialogCloseClickListener(dialog, 0))
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the
                            // width, minus 12dp margins at the sides and bottom.
                            sheet.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                                marginStart = activity.dp(12)
                                marginEnd = activity.dp(12)
                                bottomMargin = activity.dp(12)
                            }
                            dialog.setContentView(sheet)
                            dialog.setOnShowListener(BottomSheetShowListener(dialog, 0))
                            dialog.show()
                        }
                        Step.TAG -> {
                            // Labels and actions are filled in step, so list item i runs
                            // actions[i]. With no existing tags the middle entry is skipped. Item
                            // 1 then runs TagOptionAction kind 2.
                            val labels = ArrayList<String>()
                            val actions = ArrayList<TagOptionAction>()
                            labels.add(getString(2131953736))
                            actions.add(TagOptionAction(this, s, 0))
                            if (viewModel().existingTags.isNotEmpty()) {
                                labels.add(getString(2131953872))
                                actions.add(TagOptionAction(this, s, 1))
                            }
                            labels.add(getString(2131953774))
                            actions.add(TagOptionAction(this, s, 2))
                            MaterialAlertDialogBuilder(this)
                                .setTitle(2131953762)
                                .setItems(labels.toTypedArray(), ImportDialogClickListener(1, actions))
                                .create()
                                .show()
                        }
                        else -> Unit
                    }
                }
                return Unit
            }
            2 -> {
                val state: AnalysisState = o as AnalysisState

                activity.apply {
                    when (state) {
                        // Idle is treated like Running, so the analyzing status shows even before
                        // analysis starts. The bound progress value is shown right away, without
                        // waiting for the next update.
                        AnalysisIdle, AnalysisRunning -> {
                            enterStep(Step.ANALYZING)
                            binding.permissionLayout.visibility = View.GONE
                            binding.scrollContent.visibility = View.GONE
                            binding.actionBar.visibility = View.GONE
                            binding.statusContainer.visibility = View.VISIBLE
                            binding.buttonAction.visibility = View.GONE
                            binding.progress.visibility = View.VISIBLE
                            showAnalysisProgress(viewModel().analysisProgress.value)
                        }
                        AnalysisReady -> {
                            // Mappings are reset only on the first Ready delivery: moods are
                            // cleared and every source tag starts as automatic. The flag then
                            // keeps user edits when Ready is delivered again.
                            if (!viewModel().mappingsInitialized) {
                                viewModel().moodMappings.clear()
                                viewModel().tagMappings.clear()
                                analysis().sourceTags.forEach { source ->
                                    viewModel().tagMappings[source] = TagAutoMapping
                                }
                                refreshMappings()
                                viewModel().mappingsInitialized = true
                            }
                            // With no records there is nothing to map. A stored result is reused;
                            // otherwise one is built that counts every issue and unavailable
                            // image, and the result is shown with the empty flag set.
                            if (analysis().records.isEmpty()) {
                                var result = viewModel().result
                                if (result == null) {
                                    result = ThirdPartyImportResult(
                                        0,
                                        analysis().issues.size,
                                        0,
                                        analysis().unavailableImageCount,
                                        0,
                                        0,
                                        0,
                                        0,
                                        ArrayList(analysis().issues.map { it.reason }),
                                        analysis().warnings
                                    )
                                }
                                showResult(result, true)
                            } else {
                                // Otherwise the saved step is restored. ANALYZING maps to the
                                // overview because analysis has finished, and RESULT without a
                                // stored result falls back to the overview.
                                when (viewModel().step) {
                                    Step.MOOD -> showMoodStep()
                                    Step.TAG -> showTagStep()
                                    Step.ANALYZING, Step.OVERVIEW -> showOverviewStep()
                                    Step.CONFIRM -> showConfirmStep()
                                    Step.IMPORTING -> showImporting()
                                    Step.RESULT -> {
                                        val result = viewModel().result
                                        if (result != null) {
                                            showResult(result, viewModel().resultEmpty)
                                        } else {
                                            showOverviewStep()
                                        }
                                    }
                                }
                            }
                        }
                        is AnalysisFailed -> {
                            val error = state.error
                            // The order matters: the specific file errors are tested first. Any
                            // other ThirdPartyImportFileException falls to the generic file
                            // message, and any other error type falls to the last one.
                            val message = when {
                                error is ThirdPartyImportFileException && error.error == ThirdPartyImportFileError.EMPTY_FILE -> 2131953788
                                error is ThirdPartyImportFileException && error.error == ThirdPartyImportFileError.INSUFFICIENT_STORAGE -> 2131953793
                                error is ThirdPartyImportFileException && error.error == ThirdPartyImportFileError.INVALID_ENCODING -> 2131953789
                                error is ThirdPartyImportFileException && error.error == ThirdPartyImportFileError.ENCRYPTED_ARCHIVE -> 2131953790
                                error is ThirdPartyImportFileException && error.error in setOf(
                                    ThirdPartyImportFileError.UNSAFE_ARCHIVE,
                                    ThirdPartyImportFileError.UNSUPPORTED_ARCHIVE,
                                    ThirdPartyImportFileError.UNKNOWN_ARCHIVE_ENTRY
                                ) -> 2131953794
                                error is ThirdPartyImportFileException -> 2131953791
                                else -> 2131953792
                            }
                            // The dialog cannot be cancelled, so only its single button, handled
                            // by listener kind 0, leaves this state.
                            MaterialAlertDialogBuilder(this)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(2131953776, ImportDialogClickListener(0, this))
                                .create()
                                .show()
                        }
                    }
                }
                return Unit
            }
            3 -> {
                val progress: ThirdPartyImportAnalysisProgress? = o as ThirdPartyImportAnalysisProgress?

                if (activity.viewModel().analysisState.value == AnalysisRunning) activity.showAnalysisProgress(progress)

                return Unit
            }
            else -> {
                val state: CommitState = o as CommitState

                activity.apply {
                    when (state) {
                        CommitIdle -> Unit
                        CommitRunning -> showImporting()
                        is CommitSucceeded -> {
                            showResult(state.result, false)
                        }
                        is CommitPending -> {
                            // A pending commit shows the importing layout with the pending texts.
                            // It also opens a non-cancellable dialog whose button gets the pending
                            // result.
                            val result = state.result
                            enterStep(Step.IMPORTING)
                            binding.permissionLayout.visibility = View.GONE
                            binding.scrollContent.visibility = View.GONE
                            binding.actionBar.visibility = View.GONE
                            binding.statusContainer.visibility = View.VISIBLE
                            binding.buttonAction.visibility = View.GONE
                            binding.progress.visibility = View.VISIBLE
                            binding.status.setText(2131953831)
                            binding.hint.setText(2131953829)
                            MaterialAlertDialogBuilder(this)
                                .setTitle(2131953831)
                                .setMessage(2131953829)
                                .setCancelable(false)
                                .setPositiveButton(2131953830, CommitConfirmClickListener(this, result))
                                .create()
                                .show()
                        }
                        is CommitFailed -> {
                            val error = state.error
                            when (error) {
                                // Both errors send the user back to the mood step when the source
                                // has moods, else to the confirm step. Only the message text
                                // differs.
                                ThirdPartyImportCommitError.PREMIUM_REQUIRED,
                                ThirdPartyImportCommitError.MOOD_LIMIT,
                                -> {
                                    if (analysis().sourceMoods.isNotEmpty()) {
                                        showMoodStep()
                                    } else {
                                        showConfirmStep()
                                    }
                                    showMessage(
                                        if (error == ThirdPartyImportCommitError.MOOD_LIMIT) {
                                            2131953801
                                        } else {
                                            2131951994
                                        }
                                    )
                                }
                                ThirdPartyImportCommitError.TAG_LIMIT -> {
                                    // Without source tags the tag step would be empty, so confirm
                                    // is shown instead.
                                    if (analysis().sourceTags.isNotEmpty()) {
                                        showTagStep()
                                    } else {
                                        showConfirmStep()
                                    }
                                    showMessage(2131953860)
                                }
                                // A mapping change sends the user back to the overview, while
                                // every other error stays on the confirm step; both show the same
                                // message.
                                ThirdPartyImportCommitError.MAPPING_CHANGED -> {
                                    showOverviewStep()
                                    showMessage(2131953763)
                                }
                                else -> {
                                    showConfirmStep()
                                    showMessage(2131953763)
                                }
                            }
                            val commitState = viewModel().commitState
                            // The state goes back to Idle only if it is still this failure. The
                            // next delivery is then Idle, which does nothing, rather than the same
                            // failure again.
                            if (commitState.value is CommitFailed) {
                                commitState.value = CommitIdle
                            }
                        }
                    }
                }
                return Unit
            }
        }
    }

}
