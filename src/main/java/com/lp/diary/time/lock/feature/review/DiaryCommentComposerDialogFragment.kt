/*
 * Builds and runs a bottom-docked comment composer dialog: a text field with a grapheme-based
 * length meter, a single optional image attachment and a send button, all created in code. The
 * layout built in onCreateView feeds updateLengthStatus and updateAttachmentPreview, and these two
 * recompute the send button's enabled state from the text, the picked file and the saved
 * attachment flags. onStart switches the host window to resize for the keyboard and installs inset
 * callbacks; onStop undoes this. Unsent text is kept in the shared drafts map when the view is
 * destroyed and read back on the next onCreateView.
 */
package com.lp.diary.time.lock.feature.review

import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowInsetsCompat
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.icu.text.BreakIterator
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.impl.G_2
import androidx.fragment.app.DialogFragment
import app.callbacks.BackPressCallback
import app.ime.ImeInsetsCallback
import app.notebook.filter.TextWatcherAdapter
import app.notebook.ui.EmptyClickListener
import app.parcelable.MediaPickContract
import app.results.ImagePickedCallback
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx
import androidx.core.view.ViewCompat
import androidx.core.view.OneShotPreDrawListener as PreDrawActions
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.chart.RoundedOutlineProvider
import java.io.File
import java.util.Locale

class DiaryCommentComposerDialogFragment : DialogFragment() {
    lateinit var root: ComposerTouchGuardFrameLayout
    lateinit var composerSurface: FrameLayout
    lateinit var input: EditText
    lateinit var attachmentButton: AppCompatImageButton
    lateinit var attachmentPreview: FrameLayout
    lateinit var attachmentImage: AppCompatImageView
    lateinit var removeAttachmentButton: AppCompatImageButton
    lateinit var removeAttachmentIcon: AppCompatImageView
    lateinit var lengthStatusRow: LinearLayout
    lateinit var lengthStatusIcon: AppCompatImageView
    lateinit var lengthStatusLabel: TextView
    lateinit var sendButton: AppCompatImageButton
    /**
     * The colours are cached here because updateLengthStatus rebuilds the input background on
     * every call and needs the same fill and border chosen for the theme in onCreateView.
     */
    var inputBackgroundColor = 0
    var borderColor = 0
    var lengthNeutralColor = 0
    var lengthWarningColor = 0
    var lengthErrorColor = 0
    /**
     * A newly picked image. Its path goes into saved state, so it survives a configuration change,
     * and onDestroyView deletes it in every other case.
     */
    var attachmentFile: File? = null
    var imageName = ""
    /**
     * Set only by updateAttachmentPreview, from whether the image named by imageName still exists
     * on disk and has not been marked for removal.
     */
    var hasSavedAttachment = false
    var removeExistingAttachment = false
    /**
     * Shared by both retry paths in requestInputFocus and reset in onStart, so one cap of 10
     * covers a whole start.
     */
    var focusAttempts = 0
    /**
     * Set once, from the first onStart, so that later starts do not overwrite it with the resize
     * mode this fragment installs; onStop restores it.
     */
    var originalSoftInputMode: Int? = null
    var keyboardSuppressed = false
    /**
     * While true, hideKeyboardAndDismiss and requestInputFocus both return at once, so a pending
     * hide is not raced by a new focus request.
     */
    var keyboardRequested = false
    var dismissed = false
    var sendLocked = false
    var sendEnabled = false
    /**
     * Lazily created and cast to DraftKey wherever it is used as the key into drafts.
     */
    val draftKey = lazy(CloudSwitchTask(17, this))

    val insetsCallbacks = InsetsHolder()
    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches
     * CREATED, which registerForActivityResult requires.
     */
    val imagePickerLauncher = registerForActivityResult(MediaPickContract(2), ImagePickedCallback(29, this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The whole view tree is built in code: a guard root, a surface docked to the bottom, a
        // width-capped column, the status row, then the field row.
        val parent = requireContext()
        val guardLayout = ComposerTouchGuardFrameLayout(parent).apply {
            setBackgroundColor(Color.TRANSPARENT)
            isClickable = true
            isFocusable = true
            setOnClickListener(ComposerClickListener(this@DiaryCommentComposerDialogFragment, 1))
        }
        root = guardLayout
        // Uses the transition manager's current theme when it is a ThemeColors and falls back to
        // ThemeManager otherwise; updateLengthStatus resolves the theme the same way.
        val theme = (ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors) ?: ThemeManager.getCurrentTheme()
        val dark = theme.isDarkMode
        val sheetBackgroundColor = if (dark) Color.parseColor("#202022") else Color.WHITE
        val fieldBackgroundColor = if (dark) Color.parseColor("#2A2A2C") else Color.parseColor("#F7F7F8")
        val fieldBorderColor = if (dark) Color.parseColor("#3D3D40") else Color.parseColor("#16000000")
        val iconTint = theme.subtitleColor
        val hintTint = if (dark) Color.parseColor("#A0A2A8") else Color.parseColor("#7D828B")
        inputBackgroundColor = fieldBackgroundColor
        borderColor = fieldBorderColor
        lengthNeutralColor = if (dark) Color.parseColor("#A0A2A8") else Color.parseColor("#686D76")
        lengthWarningColor = if (dark) Color.parseColor("#FFB65C") else Color.parseColor("#935B00")
        val errorFallbackColor = if (dark) Color.parseColor("#FF6B70") else Color.parseColor("#D83A43")
        val errorThemeValue = TypedValue()
        // colorError is used only when the theme resolves it; otherwise the fixed light or dark
        // error colour applies.
        lengthErrorColor = if (requireContext().theme.resolveAttribute(R.attr.colorError, errorThemeValue, true)) { errorThemeValue.data } else { errorFallbackColor }
        val surface = FrameLayout(requireContext()).apply { setBackgroundColor(sheetBackgroundColor); clipChildren = false }
        val column = MaxWidthLinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; clipChildren = false; clipToPadding = false }
        surface.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        // Starts GONE; updateLengthStatus shows it only once the count reaches 400.
        lengthStatusRow = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.END or Gravity.CENTER_VERTICAL; visibility = View.GONE; setPaddingRelative(dpToPx(54), dpToPx(2), dpToPx(55), 0) }
        // The weighted empty Space takes the free width, pushing the icon and label to the end of
        // the row.
        lengthStatusRow.addView(Space(requireContext()), LinearLayout.LayoutParams(0, 0, 1f))
        lengthStatusIcon = AppCompatImageView(requireContext()).apply { setImageResource(R.drawable.ic_outline_info_alert_24); imageTintList = ColorStateList.valueOf(lengthErrorColor); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO; visibility = View.GONE }
        lengthStatusRow.addView(lengthStatusIcon, LinearLayout.LayoutParams(dpToPx(12), dpToPx(12)).apply { marginEnd = dpToPx(4) })
        lengthStatusLabel = TextView(requireContext()).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f); setTextColor(lengthNeutralColor); includeFontPadding = false; maxLines = 2; gravity = Gravity.END or Gravity.CENTER_VERTICAL; fontFeatureSettings = "tnum" }
        lengthStatusRow.addView(lengthStatusLabel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(lengthStatusRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val fieldRow = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; clipChildren = false; clipToPadding = false; setPadding(dpToPx(7), dpToPx(4), dpToPx(7), dpToPx(4)) }
        column.addView(fieldRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val leadingGroup = FrameLayout(requireContext()).apply { clipChildren = false; clipToPadding = false }
        attachmentButton = AppCompatImageButton(requireContext()).apply { setImageResource(R.drawable.ic_outline_add_photo_alternate_24); imageTintList = ColorStateList.valueOf(hintTint); background = requireContext().getDrawable(TypedValue().also { requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, it, true) }.resourceId); setPadding(dpToPx(13), dpToPx(13), dpToPx(13), dpToPx(13)); contentDescription = getString(R.string.diary_comment_attachment_add); setOnClickListener(ComposerClickListener(this@DiaryCommentComposerDialogFragment, 2)) }
        leadingGroup.addView(attachmentButton, FrameLayout.LayoutParams(dpToPx(44), dpToPx(44), Gravity.CENTER_VERTICAL or Gravity.START))
        attachmentPreview = FrameLayout(requireContext()).apply { clipChildren = false; clipToPadding = false }
        // clipToOutline together with the outline provider clips the thumbnail to the same 5dp
        // rounded corners as its border drawable.
        attachmentImage = AppCompatImageView(requireContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP; background = createBackground(Color.TRANSPARENT, dpToPx(5).toFloat(), fieldBorderColor); clipToOutline = true; outlineProvider = RoundedOutlineProvider(dpToPx(5).toFloat(), 1) }
        attachmentPreview.addView(attachmentImage, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        leadingGroup.addView(attachmentPreview, FrameLayout.LayoutParams(dpToPx(36), dpToPx(36), Gravity.CENTER_VERTICAL or Gravity.START).apply { marginStart = dpToPx(4) })
        // Has no image of its own; the visible close glyph is removeAttachmentIcon, added after it
        // and so drawn on top, while this button supplies the 44dp touch target and the ripple.
        removeAttachmentButton = AppCompatImageButton(requireContext()).apply { background = requireContext().getDrawable(TypedValue().also { requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, it, true) }.resourceId); contentDescription = getString(R.string.diary_comment_attachment_remove); setOnClickListener(ComposerClickListener(this@DiaryCommentComposerDialogFragment, 3)) }
        leadingGroup.addView(removeAttachmentButton, FrameLayout.LayoutParams(dpToPx(44), dpToPx(44), Gravity.CENTER_VERTICAL or Gravity.START))
        removeAttachmentIcon = AppCompatImageView(requireContext()).apply { setImageResource(R.drawable.ic_outline_close_24); imageTintList = ColorStateList.valueOf(sheetBackgroundColor); background = createBackground(iconTint, dpToPx(9).toFloat(), null); scaleType = ImageView.ScaleType.FIT_CENTER; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }
        leadingGroup.addView(removeAttachmentIcon, FrameLayout.LayoutParams(dpToPx(18), dpToPx(18), Gravity.TOP or Gravity.END))
        // The four leading views overlap in this one 44dp frame; updateAttachmentPreview shows
        // either the add button or the preview with its remove controls.
        fieldRow.addView(leadingGroup, LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)).apply { marginStart = dpToPx(-2) })
        // isSaveEnabled is off, so the framework never restores the text itself; the text comes
        // from drafts or the "content" argument in the lines below. Two lines at most, then it
        // scrolls inside 68dp.
        input = EditText(requireContext()).apply { id = R.id.composerInput; isSaveEnabled = false; setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f); setTextColor(iconTint); setHintTextColor(hintTint); hint = getString(R.string.diary_comment_input_hint); gravity = Gravity.CENTER_VERTICAL; setSingleLine(false); minHeight = dpToPx(36); maxHeight = dpToPx(68); maxLines = 2; setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6)); background = createBackground(fieldBackgroundColor, dpToPx(10).toFloat(), fieldBorderColor); addTextChangedListener(TextWatcherAdapter(11, this@DiaryCommentComposerDialogFragment)) }
        fieldRow.addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dpToPx(5); marginEnd = dpToPx(4) })
        val trailingGroup = FrameLayout(requireContext())
        sendButton = AppCompatImageButton(requireContext()).apply { setImageResource(R.drawable.ic_round_send_24); scaleType = ImageView.ScaleType.FIT_CENTER; setPadding(dpToPx(9), dpToPx(9), dpToPx(9), dpToPx(9)); contentDescription = getString(R.string.diary_comment_action_send); setOnClickListener(ComposerClickListener(this@DiaryCommentComposerDialogFragment, 0)) }
        trailingGroup.addView(sendButton, FrameLayout.LayoutParams(dpToPx(36), dpToPx(36), Gravity.CENTER))
        fieldRow.addView(trailingGroup, LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)))
        imageName = arguments?.getString("image_name") ?: ""
        // A saved path is kept only if the file still exists, so a deleted temporary file does not
        // come back as a broken preview.
        attachmentFile = savedInstanceState?.getString("review_image_path")?.let { File(it) }?.takeIf { it.isFile }
        removeExistingAttachment = savedInstanceState?.getBoolean("review_remove_existing") == true
        val draft = drafts[draftKey.value as DraftKey]
        // An unsent draft wins over the argument content. With neither, the field starts empty.
        val text = draft?.text ?: arguments?.getString("content") ?: ""
        input.setText(text)
        // Without a draft the caret goes to the end; for "hello" both ends are 5.
        input.setSelection(draft?.selectionStart ?: text.length, draft?.selectionEnd ?: text.length)
        // Runs after the restored values above, because preview and send state depend on
        // attachmentFile, removeExistingAttachment and the text.
        updateAttachmentPreview()
        updateLengthStatus()
        // The surface consumes its own clicks, so taps on empty parts of the sheet do not reach
        // the root's click listener.
        composerSurface = surface.apply { setOnClickListener(EmptyClickListener(3)) }
        root.composerSurface = composerSurface
        // The guard band above the sheet is 40dp tall; see ComposerTouchGuardFrameLayout.
        root.touchSlop = dpToPx(40)
        // Docked to the bottom; applyBottomMargin later moves it up by changing only its bottom
        // margin.
        root.addView(composerSurface, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        return root
    }

    override fun onDestroyView() {
        // A draft is kept only while sendEnabled is false. Text equal to the original content
        // clears any stored draft instead of saving a copy.
        if (!sendEnabled) {
            val currentText = input.text.toString()
            val baseline = arguments?.getString("content").orEmpty()
            if (currentText == baseline) { drafts.remove(draftKey.value as DraftKey) } else {
                // Selection ends outside 0..length fall back to the end of the text; for 12
                // characters a selectionStart of -1 is stored as 12.
                drafts[draftKey.value as DraftKey] = ComposerDraft(currentText, input.selectionStart.takeIf { it in 0..currentText.length } ?: currentText.length, input.selectionEnd.takeIf { it in 0..currentText.length } ?: currentText.length)
            }
        }
        // Skipped during configuration changes because the recreated fragment reopens the same
        // file from "review_image_path".
        if (activity?.isChangingConfigurations != true) { attachmentFile?.delete(); attachmentFile = null }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) { outState.putString("review_image_path", attachmentFile?.absolutePath); outState.putBoolean("review_remove_existing", removeExistingAttachment); super.onSaveInstanceState(outState) }
    override fun onStart() {
        super.onStart(); val activityWindow = requireActivity().window
        if (originalSoftInputMode == null) originalSoftInputMode = activityWindow.attributes.softInputMode
        // Clears only the adjust bits and sets ADJUST_RESIZE, keeping the state bits of the
        // original mode unchanged.
        activityWindow.setSoftInputMode((activityWindow.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST.inv()) or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        x1_2.t(activityWindow, false); keyboardSuppressed = false
        val decorView = activityWindow.decorView
        // One callback object handles both inset animations and plain inset dispatch;
        // requestApplyInsets makes it receive the current insets at once.
        val callback = ImeInsetsCallback(ComposerImeController(this))
        ViewCompat.setWindowInsetsAnimationCallback(decorView, callback)
        ViewCompat.setOnApplyWindowInsetsListener(decorView, callback)
        activityWindow.decorView.requestApplyInsets()
        focusAttempts = 0
        // Resets the retry budget and runs the task once, just before the root's next draw.
        PreDrawActions.add(root, DeferredViewTask(root, 24, this))
    }

    /**
     * Reverses onStart on the activity window: both decor callbacks removed, the saved soft input
     * mode restored and insets dispatched again.
     */
    override fun onStop() {
        activity?.window?.run {
            ViewCompat.setWindowInsetsAnimationCallback(decorView, null)
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
            originalSoftInputMode?.let { setSoftInputMode(it) }
            decorView.requestApplyInsets()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so the back callback is removed together with this view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(10, this))
    }

    /** Hides the keyboard before dismissing when it is showing, otherwise dismisses right away. */
    fun hideKeyboardAndDismiss() {
        if (dismissed || keyboardRequested) return
        val activityWindow = requireActivity().window
        val decorView = activityWindow.decorView
        // With no keyboard shown and none suppressed there is nothing to animate away, so the
        // dialog closes immediately.
        if (!isImeVisible(decorView) && !keyboardSuppressed) {
            dismissComposer()
            return
        }
        keyboardRequested = true
        WindowInsetsControllerCompat(activityWindow, input).hide(WindowInsetsCompat.Type.ime())
        // keyboardRequested stays true until this follow-up or dismissComposer runs, blocking
        // repeat calls during the 450 ms.
        root.postDelayed(G_2(this, 27, activityWindow), 450L)
    }

    fun dismissComposer() {
        // Idempotent. The root is hidden first so nothing stays visible while the dismissal
        // completes, and the state-loss variant still works after state has been saved.
        if (dismissed) return
        dismissed = true
        keyboardRequested = false
        root.visibility = View.GONE
        dismissAllowingStateLoss()
    }

    fun requestInputFocus() {
        if (!isAdded || view == null || dismissed || keyboardRequested) return
        val activityWindow = requireActivity().window
        // While the input is not attached or the window has no focus it retries every 80 ms, at
        // most 10 times, then gives up.
        if (!input.isAttachedToWindow || !activityWindow.decorView.hasWindowFocus()) {
            if (focusAttempts < 10) { focusAttempts += 1; input.postDelayed(FocusRetryRunnable(this, 0), 80) }; return
        }
        // Nothing to do if the keyboard is already up or deliberately held back.
        if (isImeVisible(input) || keyboardSuppressed) return
        input.isFocusableInTouchMode = true
        input.requestFocus()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        // Keeps retrying a few times because the keyboard may not show on the first request.
        if (focusAttempts < 10) { focusAttempts += 1; input.postDelayed(FocusRetryRunnable(this, 1), 80) }
    }

    fun updateLengthStatus() {
        // The text watcher can call this before the rest of the views exist, so it waits until
        // sendButton is built.
        if (!this::sendButton.isInitialized) { return }
        val draftText = input.text?.toString().orEmpty()
        // Counts user-perceived characters (grapheme clusters) rather than UTF-16 units.
        val graphemeLength = if (draftText.isEmpty()) { 0 } else { BreakIterator.getCharacterInstance(Locale.ROOT).run { setText(draftText); var boundary = first(); var count = 0; while (boundary != BreakIterator.DONE) { boundary = next(); if (boundary != BreakIterator.DONE) count++ }; count } }
        val isTooLong = graphemeLength > 500
        // Thresholds, for example: 399 shows nothing, 450 shows 50 remaining in neutral, 490 shows
        // 10 remaining as a warning, 500 shows the limit warning, 520 shows 20 over in the error
        // colour.
        val (statusText, statusColor) = when {
            graphemeLength < 400 -> null to null
            isTooLong -> getString(R.string.diary_comment_length_over, graphemeLength - 500) to lengthErrorColor
            graphemeLength == 500 -> getString(R.string.diary_comment_length_warning, 500) to lengthWarningColor
            else -> getString(R.string.diary_comment_length_remaining, 500 - graphemeLength) to (if (graphemeLength >= 480) lengthWarningColor else lengthNeutralColor)
        }
        val hasStatus = statusText != null
        lengthStatusRow.visibility = if (hasStatus) { View.VISIBLE } else { View.GONE }
        lengthStatusLabel.text = statusText
        if (statusColor != null) lengthStatusLabel.setTextColor(statusColor)
        lengthStatusIcon.visibility = if (isTooLong) View.VISIBLE else View.GONE
        // Turns the input border to the error colour only while the limit is exceeded.
        input.background = createBackground(inputBackgroundColor, dpToPx(10).toFloat(), if (isTooLong) lengthErrorColor else borderColor)
        // Gives the count text to accessibility services on the input, and on the send button only
        // when it explains why sending is off.
        ViewCompat.setStateDescription(input, statusText)
        ViewCompat.setStateDescription(sendButton, if (isTooLong) statusText else null)
        // Sending needs no lock and no overflow, plus at least one of: text accepted by
        // TextChecks.hasContent, a new picked image, or a saved image not marked for removal.
        val canSend = !sendLocked && !isTooLong && (TextChecks.hasContent(draftText) || attachmentFile != null || (hasSavedAttachment && !removeExistingAttachment))
        val theme = (ThemeTransitionManager.getInstance().getCurrentTheme() as? ThemeColors) ?: ThemeManager.getCurrentTheme()
        sendButton.isEnabled = canSend
        sendButton.background = createBackground(if (canSend) theme.baseColor else Color.parseColor(if (theme.isDarkMode) "#303033" else "#ECEDEF"), dpToPx(10).toFloat(), null)
        sendButton.imageTintList = ColorStateList.valueOf(if (canSend) theme.rippleColor else Color.parseColor("#9B9DA3"))
    }

    fun updateAttachmentPreview() {
        val diaryUuid = arguments?.getString("diary_uuid").orEmpty()
        // A saved image marked for removal is ignored even though its name is still known.
        val currentAttachmentName = imageName.takeIf { it.isNotEmpty() && !removeExistingAttachment }
        val currentAttachment = currentAttachmentName?.let { CommentImageStore.findImageFile(diaryUuid, it) }
        hasSavedAttachment = currentAttachment != null
        // A saved name whose file cannot be found, with nothing newly picked, is marked as
        // removed, which keeps it from counting toward canSend.
        if (imageName.isNotEmpty() && currentAttachment == null && attachmentFile == null) { removeExistingAttachment = true }
        // A newly picked image takes precedence over the saved one in the preview.
        val previewFile = attachmentFile ?: currentAttachment
        val hasPreview = previewFile != null
        attachmentButton.visibility = if (hasPreview) View.INVISIBLE else View.VISIBLE
        attachmentPreview.visibility = if (hasPreview) View.VISIBLE else View.INVISIBLE
        removeAttachmentButton.visibility = if (hasPreview) View.VISIBLE else View.INVISIBLE
        removeAttachmentIcon.visibility = if (hasPreview) View.VISIBLE else View.INVISIBLE
        if (previewFile != null) {
            // The request is sized to the 36dp thumbnail. With no file, clear drops any earlier
            // image from the view.
            com.bumptech.glide.Glide.with(this).load(previewFile).override(dpToPx(36), dpToPx(36)).centerCrop().into(attachmentImage)
        } else {
            com.bumptech.glide.Glide.with(this).clear(attachmentImage)
        }
    }

    /** Swallows touches in a band just above the composer surface so they do not reach the dismissing root. */
    class ComposerTouchGuardFrameLayout(context: Context) : FrameLayout(context) {
        var composerSurface: FrameLayout? = null
        var touchSlop = 0
        var touchActive = false

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // The decision is made once per gesture, on ACTION_DOWN. With the surface top at 1000
            // px and a 105 px slop, a press at y between 895 and 999 is claimed.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) { val surface = composerSurface; touchActive = surface != null && event.y >= surface.top - touchSlop && event.y < surface.top }
            if (!touchActive) return super.onTouchEvent(event)
            // Once claimed, every event of the gesture returns true, so the root's click never
            // fires; the flag clears on up or cancel.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) touchActive = false; return true
        }
    }

    class MaxWidthLinearLayout(context: Context) : LinearLayout(context) {
        /**
         * The width is forced to EXACTLY the offered size capped at 720dp, so on wide screens the
         * column stays 720dp and the surface's horizontal gravity centres it.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) { val constrainedWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(dpToPx(720)), MeasureSpec.EXACTLY); super.onMeasure(constrainedWidthSpec, heightMeasureSpec) }
    }

    companion object {
        @JvmField
        val drafts = linkedMapOf<DraftKey, ComposerDraft>()

        @JvmStatic
        fun applyBottomMargin(fragment: DiaryCommentComposerDialogFragment, bottomMargin: Int) {
            // Insets can arrive before onCreateView has set composerSurface, and then the call is
            // ignored.
            if (!fragment::composerSurface.isInitialized) return
            val params = fragment.composerSurface.layoutParams as? FrameLayout.LayoutParams ?: return
            // Layout is requested only when the margin actually changes, so repeated identical
            // insets cost nothing.
            if (params.bottomMargin != bottomMargin) { params.bottomMargin = bottomMargin; fragment.composerSurface.requestLayout() }
        }

        @JvmStatic
        fun isImeVisible(view: View): Boolean {
            val insets = ViewCompat.getRootWindowInsets(view)
            // Returns false when the view has no root insets, such as before it is attached.
            return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())
        }

        @JvmStatic
        fun createBackground(fillColor: Int, radius: Float, strokeColor: Int?): GradientDrawable = GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; cornerRadius = radius; setColor(fillColor); if (strokeColor != null) setStroke(1, strokeColor) }
    }
}
