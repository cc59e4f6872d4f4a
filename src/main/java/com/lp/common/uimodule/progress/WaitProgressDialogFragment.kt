/*
 * A blocking progress dialog with two layouts, standard and cloud sync, driven by a style from
 * updateState and by ProgressDetail values from a LiveData. Callers call bind first, then show the
 * dialog, then call updateState. applyState does nothing until both the view binding and a style
 * exist, which is why onViewCreated calls it again. The observer passes each emission to
 * showDetails for texts and to setProgress for the bar, with the value clamped to 0..1. The active
 * flag is cleared on every dismiss path and stops observer updates and the pending timeout;
 * dismissAndDetach also drops the observers and the callback.
 */
package com.lp.common.uimodule.progress

import databinding.FragmentWaitProgressDialogBinding
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import dialogs.JsonlLineReader
import app.progress.UiStyle
import app.progress2.ProgressDetail
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisibleOrGone
import strings.formatSeparated
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import app.ui.dialog.BaseBindingDialogFragment

class WaitProgressDialogFragment : BaseBindingDialogFragment<FragmentWaitProgressDialogBinding>() {

    /**
     * Receives doPositive with observerId from the primary label and doNegative(null) from the
     * secondary label. dismissAndDetach sets it to null, so no later click reaches it.
     */
    var callback: JsonlLineReader? = null
    var observerId: String? = null
    /**
     * Observed only from onViewCreated, so it must be bound before the view is created or no
     * emission is ever seen.
     */
    private var progressData: MutableLiveData<ProgressDetail>? = null
    /**
     * Set only through bind. It decides which container shows and which bar and text views the
     * updates write to.
     */
    private var mode: DialogMode = DialogMode.STANDARD
    /**
     * Last progressLabelText seen by showDetails. While it is non-empty, it hides subtitleView in
     * applyState and replaces the percentage in setProgress.
     */
    private var statusText: String? = null
    /**
     * Kept so that applyState can run again from onViewCreated when updateState came before the
     * view existed.
     */
    private var state: UiStyle? = null

    /**
     * Public so callers can raise it. Every observed emission resets it to false, even those
     * ignored once the dialog is inactive.
     */
    var pending = false

    /**
     * Starts true. The three dismiss paths clear it, and nothing in this class sets it back.
     */
    private var active = true // 是否允许更新 UI

    // 关闭入口统一拦截
    override fun dismiss() {
        // Cleared before super.dismiss, so an emission or timeout arriving during teardown does
        // nothing.
        active = false
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        active = false
        super.dismissAllowingStateLoss()
    }

    override fun shouldDismissOnTouchOutside(): Boolean = false

    /**
     * Inflates the layout without a parent and looks up each child in constructor order, throwing
     * with the name of the first one missing.
     */
    override fun createBinding(): FragmentWaitProgressDialogBinding {
        val root = layoutInflater.inflate(2131558482, null, false)
        // Holds the ID of the latest lookup. Lookups stop at the first null, so when the throw is
        // reached this is the missing ID.
        var missingId = 0

        // 记录当前查找的 ID，查不到时用于报错
        @Suppress("UNCHECKED_CAST")
        fun <T : View> find(id: Int): T? {
            missingId = id
            val found: View? = D1_2.n(id, root)
            // The cast is unchecked because of erasure, so a view of the wrong type fails with
            // ClassCastException where the result is used, not with the exception below.
            return found as T?
        }

        // Any null lookup leaves this block through return@lookup and falls through to the throw.
        // A complete set returns the binding from createBinding directly.
        run lookup@{
            return FragmentWaitProgressDialogBinding(
                root as ConstraintLayout,
                find<TextView>(2131362006) ?: return@lookup,
                find<TextView>(2131362198) ?: return@lookup,
                find<NestedScrollView>(2131362199) ?: return@lookup,
                find<TextView>(2131362200) ?: return@lookup,
                find<TextView>(2131362201) ?: return@lookup,
                find<LinearLayout>(2131362202) ?: return@lookup,
                find<TextView>(2131362203) ?: return@lookup,
                find<TextView>(2131362204) ?: return@lookup,
                find<LinearLayout>(2131362205) ?: return@lookup,
                find<TextView>(2131362206) ?: return@lookup,
                find<TextView>(2131362207) ?: return@lookup,
                find<LinearLayout>(2131362208) ?: return@lookup,
                find<TextView>(2131362209) ?: return@lookup,
                find<TextView>(2131362210) ?: return@lookup,
                find<TextView>(2131362211) ?: return@lookup,
                find<ProgressBarView>(2131362212) ?: return@lookup,
                find<TextView>(2131362213) ?: return@lookup,
                // 2131362214 为必需的 FrameLayout，只校验其存在
                find<FrameLayout>(2131362214)?.let { find<TextView>(2131362215) } ?: return@lookup,
                find<TextView>(2131362304) ?: return@lookup,
                find<TextView>(2131362341) ?: return@lookup,
                find<LinearLayout>(2131362342) ?: return@lookup,
                find<TextView>(2131362343) ?: return@lookup,
                find<TextView>(2131362344) ?: return@lookup,
                find<MaterialCardView>(2131362715) ?: return@lookup,
                find<ProgressBarView>(2131363263) ?: return@lookup,
                find<LinearLayout>(2131363530) ?: return@lookup,
                find<TextView>(2131363693) ?: return@lookup,
            )
        }
        // Reached only after a failed lookup; getResourceName turns the ID into the resource name
        // for the message.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    /**
     * STANDARD uses standardContainer and progressBar. CLOUD_SYNC uses cloudScroll,
     * cloudProgressBar and the text in progressStatus.
     */
    enum class DialogMode {
        STANDARD,
        CLOUD_SYNC
    }

    /**
     * Only stores its arguments. The callback and observerId are read at click time, but
     * progressData and mode must be in place before onViewCreated.
     */
    fun bind(
        callback: JsonlLineReader?,
        observerId: String,
        progressData: MutableLiveData<ProgressDetail>?,
        mode: DialogMode,
    ) {
        this.callback = callback
        this.progressData = progressData
        this.observerId = observerId
        this.mode = mode
    }

    /**
     * Replaces the whole style and applies it at once. If the view is not ready yet, applyState
     * skips and onViewCreated applies the stored style later.
     */
    fun updateState(
        cancelBtnColor: Int,
        cardBgColor: Int,
        title: String,
        titleColor: Int,
        desc: String,
        hideCancel: Boolean,
        progressColor: Int,
        bgColor: Int,
    ) {
        state = UiStyle(cancelBtnColor, cardBgColor, title, titleColor, desc, hideCancel, progressColor, bgColor)
        applyState()
    }

    private fun applyState() {
        val style = state ?: return
        val isCloud = mode == DialogMode.CLOUD_SYNC

        // Returns while the binding is null and leaves state for a later call.
        with(binding ?: return) {
            titleView.text = style.title
            descView.text = style.title
            subtitleView.text = style.desc

            // Exactly one of the two containers is visible, chosen by mode.
            standardContainer.setVisibleOrGone(!isCloud)
            cloudScroll.setVisibleOrGone(isCloud)

            titleView.setTextColor(style.titleColor)
            descView.setTextColor(style.titleColor)
            primaryLabel.setTextColor(style.cancelBtnColor)
            secondaryLabel.setTextColor(style.cancelBtnColor)
            cloudTitle.setTextColor(style.titleColor)
            cloudSubtitle.setTextColor(style.titleColor)
            cloudExplanation.setTextColor(style.titleColor)
            cardView.setCardBackgroundColor(style.cardBgColor)

            descText.text = style.desc
            descText.setVisibleOrGone(!style.desc.isNullOrEmpty())
            // Shown only when desc is non-empty and no status label has arrived. For example, desc
            // "Saving" with statusText "Uploading" hides it.
            subtitleView.setVisibleOrGone(!style.desc.isNullOrEmpty() && statusText.isNullOrEmpty())

            primaryLabel.setVisibleOrGone(!style.hideCancel)
            // Both labels follow hideCancel, and the secondary label is never shown outside cloud
            // mode.
            secondaryLabel.setVisibleOrGone(isCloud && !style.hideCancel)

            // hideCancel 时，给 ProgressBar 增加底部边距
            if (style.hideCancel && !isCloud) {
                // The margin changes only when the bar's params are LinearLayout params; otherwise
                // the safe cast yields null and nothing happens.
                val layoutParams = progressBar.layoutParams as? LinearLayout.LayoutParams
                layoutParams?.bottomMargin = dpToPx(50)
            }

            // Both bars are coloured, though only the one for the current mode is visible.
            progressBar.progressColor = style.progressColor
            progressBar.backgroundColor = style.bgColor

            cloudProgressBar.progressColor = style.progressColor
            cloudProgressBar.backgroundColor = style.bgColor
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Does nothing if updateState has not run yet, since state is still null.
        applyState()
        // A dialog made by newInstance gives up waiting after its timeout.
        val timeoutSeconds = arguments?.getInt(ARG_TIMEOUT_SECONDS, 0) ?: 0
        if (timeoutSeconds > 0) {
            // The runnable checks active and isAdded, so a dialog already closed ignores it. For
            // example, a timeout of 5 posts a delay of 5000 ms.
            view.postDelayed({ if (active && isAdded) dismissAndDetach() }, timeoutSeconds * 1000L)
        }

        // Each label reports to the callback first and then detaches and closes; 500 ms is passed
        // as the debounce interval.
        binding?.primaryLabel?.setDebouncedClickListener(500L) {
            callback?.doPositive(observerId)
            dismissAndDetach()
        }
        binding?.secondaryLabel?.setDebouncedClickListener(500L) {
            callback?.doNegative(null)
            dismissAndDetach()
        }

        // Bound to viewLifecycleOwner, so the observer ends with the dialog's view, and a value
        // already set is delivered when it starts.
        progressData?.observe(viewLifecycleOwner) {
            pending = false
            if (!active) return@observe

            if (it != null) {
                showDetails(it)
                val pr = it.itemProgress
                if (pr != null) {
                    setProgress(pr)
                }
            }
        }
    }

    /**
     * Picks one layout in priority order: cloud progress when in CLOUD_SYNC with a status label,
     * then action title plus diary date, then plain text. Each match returns before the later ones
     * run.
     */
    fun showDetails(detail: ProgressDetail?) {
        if (detail == null) return

        // Stored before any branch so that applyState and setProgress see the latest label; a
        // detail without a label clears it.
        statusText = detail.progressLabelText
        val statusStr = statusText
        val hasStatus = !statusStr.isNullOrEmpty()
        val hasProgressData = mode == DialogMode.CLOUD_SYNC && hasStatus

        // Recomputed on every call, so a detail without a status label hides the cloud progress
        // row again.
        binding?.cloudProgressLayout?.setVisibleOrGone(hasProgressData)

        val shortText = detail.shortText
        val longText = detail.primaryText
        val explanationText = detail.secondaryText

        if (hasProgressData) {
            binding?.subtitleView?.setVisibleOrGone(false)
            binding?.detailsLayout?.setVisibleOrGone(false)

            binding?.cloudTitle?.text = longText ?: shortText
            binding?.cloudSubtitle?.text = explanationText
            binding?.cloudExplanation?.text = detail.explanationText
            binding?.cloudSubtitle?.setVisibleOrGone(!explanationText.isNullOrEmpty())
            binding?.cloudExplanation?.setVisibleOrGone(!detail.explanationText.isNullOrEmpty())

            // Later setProgress calls keep this label in place of the percentage while it is
            // non-empty, until progress reaches 1.
            binding?.progressStatus?.text = statusStr
            return
        }

        val actionTitle = detail.actionTitleText
        val diaryDate = detail.diaryDateText
        // Both texts must be non-empty; one alone falls through to the plain-text branch.
        if (!actionTitle.isNullOrEmpty() && !diaryDate.isNullOrEmpty()) {
            if (mode == DialogMode.CLOUD_SYNC) {
                binding?.subtitleView?.setVisibleOrGone(false)
                binding?.primaryValue?.text = actionTitle
                binding?.secondaryValue?.text = diaryDate

                // Prefers secondaryText joined with " · " if that is non-empty, else a counter:
                // currentIndex 3 and totalCount 12 give "3/12". If either count is null, the count
                // text is hidden.
                val countText = explanationText
                    ?.formatSeparated(" · ")
                    ?.takeIf { it.isNotEmpty() }
                    ?: run {
                        val currentIndex = detail.currentIndex
                        val totalCount = detail.totalCount
                        if (currentIndex != null && totalCount != null) {
                            "$currentIndex/$totalCount"
                        } else {
                            null
                        }
                    }

                // The compact transfer text, or the file size when the compact text is null or
                // empty.
                val transferText = detail.compactTransferText
                    ?.takeIf { it.isNotEmpty() }
                    ?: detail.fileSizeText?.takeIf { it.isNotEmpty() }

                binding?.summaryText?.text = countText.orEmpty()
                binding?.summaryItemValue?.text = transferText.orEmpty()
                binding?.summaryText?.setVisibleOrGone(!countText.isNullOrEmpty())
                binding?.summaryItemValue?.setVisibleOrGone(!transferText.isNullOrEmpty())
                // The separator shows only when both parts exist; the row shows when either one
                // does.
                binding?.summaryPairText?.setVisibleOrGone(
                    !countText.isNullOrEmpty() && !transferText.isNullOrEmpty()
                )
                binding?.summaryLineContainer?.setVisibleOrGone(
                    !countText.isNullOrEmpty() || !transferText.isNullOrEmpty()
                )
                binding?.detailsLayout?.setVisibleOrGone(true)
                return
            }

            binding?.descText?.setVisibleOrGone(false)
            binding?.detailsTitle?.text = actionTitle
            binding?.detailsSubtitle?.text = diaryDate
            binding?.detailsText?.text = explanationText.orEmpty()
            binding?.detailsText?.setVisibleOrGone(!explanationText.isNullOrEmpty())
            binding?.detailsContainer?.setVisibleOrGone(true)
            return
        }

        // Takes the first non-null of primaryText, shortText and longText, and uses it only if
        // non-empty. For example, primaryText null and shortText "Saving" give "Saving".
        val text = longText ?: shortText ?: detail.longText
        text?.takeIf { it.isNotEmpty() }?.let {
            if (mode == DialogMode.CLOUD_SYNC) {
                // Clearing the label lets setProgress fall back to a percentage.
                statusText = null
                binding?.cloudProgressLayout?.setVisibleOrGone(false)
                binding?.detailsLayout?.setVisibleOrGone(false)
                binding?.subtitleView?.text = it
                binding?.subtitleView?.setVisibleOrGone(true)
            } else {
                binding?.detailsContainer?.setVisibleOrGone(false)
                binding?.descText?.text = it
                binding?.descText?.setVisibleOrGone(true)
            }
        }
    }

    /**
     * Ignores values that clampProgress rejects. In cloud mode, 1 or more shows "100%"; otherwise
     * the non-empty statusText is shown, or else the truncated percentage, so 0.374 gives "37%".
     */
    fun setProgress(value: Float) {
        val valid = clampProgress(value) ?: return

        if (mode == DialogMode.CLOUD_SYNC) {
            binding?.cloudProgressBar?.progress = valid
            binding?.cloudProgressBar?.invalidate()
            binding?.progressStatus?.text = when {
                valid >= 1f -> "100%"
                else -> statusText?.takeIf { it.isNotEmpty() } ?: "${(valid * 100).toInt()}%"
            }
        } else {
            binding?.progressBar?.progress = valid
            binding?.progressBar?.invalidate()
        }
    }

    /**
     * Clears active first so that queued emissions and the timeout do nothing. It then removes
     * this view owner's observers, releases the callback and closes without a state check.
     */
    fun dismissAndDetach() {
        active = false
        progressData?.removeObservers(viewLifecycleOwner)
        callback = null
        dismissAllowingStateLoss()
    }

    companion object {
        private const val ARG_TIMEOUT_SECONDS = "timeout_seconds"

        /**
         * A plain wait dialog that closes itself after [timeoutSeconds] if nothing has closed it
         * before.
         */
        fun newInstance(timeoutSeconds: Int): WaitProgressDialogFragment =
            WaitProgressDialogFragment().apply {
                // A timeout of 0 or less never closes the dialog, because onViewCreated posts the
                // delay only for positive values.
                arguments = Bundle().apply { putInt(ARG_TIMEOUT_SECONDS, timeoutSeconds) }
            }

        /**
         * Returns null for NaN, infinities and negatives, caps values above 1 at 1, and passes
         * 0..1 through; so 1.3 gives 1 and -0.1 gives null.
         */
        fun clampProgress(value: Float): Float? {
            if (value.isNaN() || value.isInfinite() || value < 0f) return null
            return if (value > 1f) 1f else value
        }
    }
}
