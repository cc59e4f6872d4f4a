/*
 * Full-screen dialog that either records two security questions with answers (setting mode) or
 * checks typed answers against the stored ones. show() puts the mode in the arguments and sets the
 * listener, and onCreate reads the mode back. onViewCreated builds every label, selector, answer
 * field and the submit button in code inside the binding's container. It records the fields in
 * answerFields in display order. submitAnswers validates the input, then either writes the
 * questions as JSON to PrefsStore or compares the answers, and reports through dismissWithResult.
 * The finished flag lets the listener hear exactly one outcome, whether from that path or from
 * onCancel.
 */
package app.lock.callbacks

import androidx.core.view.WindowInsetsControllerCompat
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.CallbackDispatcher
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.core.bridge.TaggedHolder
import app.databinding.SecurityQuestionsBinding
import app.lifecycle.task.LockUtils
import app.notebook.ui.EditorActionListener
import layout.PreferenceFactory
import app.util.Helpers
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.TypedDispatcher
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import androidx.core.view.ViewCompat
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.R
import app.ui.dialog.BaseBindingDialogFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import org.json.JSONArray
import org.json.JSONObject

class SecurityQuestionsDialog : BaseBindingDialogFragment<SecurityQuestionsBinding>() {

    /** Told the outcome once: true when the questions were set or answered, false if cancelled. */
    var listener: ((Boolean) -> Unit)? = null

    private lateinit var questions: List<SecurityQuestion>
    /**
     * Question indexes chosen for slots 0 and 1, indexing the question name array. They start
     * distinct, and submitAnswers saves them paired with the fields and rejects equal values.
     */
    @JvmField val selectedIndices = intArrayOf(0, 1)
    /**
     * One field per question on screen, in display order. submitAnswers pairs fields[i] with
     * selectedIndices[i] when setting, or with questions[i] when verifying.
     */
    private val answerFields = mutableListOf<EditText>()
    private lateinit var errorLabel: TextView

    /**
     * Set once an outcome has been reported, so neither dismissWithResult nor onCancel can report
     * a second one.
     */
    private var finished = false
    private var isSettingMode = true

    fun isDraggable(): Boolean = true

    override fun createBinding(): SecurityQuestionsBinding =
        SecurityQuestionsBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the dialog was not created with arguments, as show() does. A
        // missing key reads as false, which is verify mode.
        isSettingMode = requireArguments().getBoolean(EXTRA_SETTING_MODE)
        setStyle(STYLE_NO_TITLE, R.style.Theme_App_FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()

        // Outside taps are ignored. Back still cancels unless setLoading has made the dialog
        // non-cancelable.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let { window ->
            val themeColors = ThemeTransitionManager.getInstance()
                .currentTheme as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            // Alpha is forced to 255 so the window background is opaque even if the theme color is
            // translucent.
            window.setBackgroundDrawable(ColorDrawable(androidx.core.graphics.ColorUtils.setAlphaComponent(themeColors.textColor, 255)))
            window.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            // The window draws edge to edge with transparent system bars, so insets are handed to
            // TypedDispatcher(26) on the root below.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.setStatusBarColor(Color.TRANSPARENT)
            window.setNavigationBarColor(Color.TRANSPARENT)

            val decorView = window.decorView
            val ctrl: WindowInsetsControllerCompat = WindowInsetsControllerCompat(window, decorView)
            // Status and navigation bar icons are dark on a light theme and light on a dark one.
            ctrl.setAppearanceLightStatusBars(!themeColors.isDarkMode)
            ctrl.setAppearanceLightNavigationBars(!themeColors.isDarkMode)

            binding?.root?.let { root ->
                ViewCompat.setOnApplyWindowInsetsListener(root, TypedDispatcher(26))
                // Requests insets right away so the listener runs for the current layout.
                ViewCompat.requestApplyInsets(root)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view cannot be built without a binding, so a missing one throws.
        val b = binding ?: throw IllegalArgumentException("Required value was null.")
        val themeColors = ThemeTransitionManager.getInstance()
            .currentTheme as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val questionNames = resources.getStringArray(R.array.security_question_names)
        // Stored questions: in verify mode there is one field per entry, and in setting mode they
        // prefill the slots.
        questions = LockUtils.loadSecurityQuestions()

        // Cleared so that a rebuilt view does not keep fields from an earlier one.
        answerFields.clear()
        b.root.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(themeColors.textColor, 255))
        b.topBar.setup(
            title = getString(
                if (isSettingMode) R.string.security_questions_title_set
                else R.string.security_questions_title_verify
            ),
            showSure = false,
            onBack = { TaggedHolder(13, this).onStart() },
            textColor = themeColors.subtitleColor,
            topBarBackColor = themeColors.pressedColor
        )

        val container = b.container
        val heading = createLabel(
            themeColors,
            getString(
                if (isSettingMode) R.string.security_questions_heading_set
                else R.string.security_questions_heading_verify
            ),
            24f
        ).apply {
            gravity = Gravity.START
            setTypeface(typeface, Typeface.BOLD)
        }
        container.addWithMargin(heading, 0)

        val subtitle = createLabel(
            themeColors,
            getString(
                if (isSettingMode) R.string.security_questions_subtitle_set
                else R.string.security_questions_subtitle_verify
            ),
            14f
        ).apply {
            gravity = Gravity.START
            setTextColor(androidx.core.graphics.ColorUtils.blendARGB(themeColors.backgroundColor, themeColors.subtitleColor, 0.75f))
        }
        container.addWithMargin(subtitle, 10)

        // Example: stored indexes 5 and 2 give slots 5 and 2. No stored entries give 0 and 1. If
        // only a first entry with index 1 exists, the second slot falls back to 0 so the two stay
        // distinct. A first index outside the names array becomes 0.
        if (isSettingMode) {
            // Preselect the stored questions, falling back to two distinct defaults
            selectedIndices[0] = questions.firstOrNull()?.index?.takeIf { it in questionNames.indices } ?: 0
            selectedIndices[1] = questions.getOrNull(1)?.index ?: if (selectedIndices[0] == 1) 0 else 1
        }
        // Setting mode always shows two slots. Verify mode shows one per stored question, so with
        // none stored only the headings, error label and submit button appear.
        val questionCount = if (isSettingMode) 2 else questions.size

        repeat(questionCount) { index ->
            val questionIndex = if (isSettingMode) selectedIndices[index] else questions[index].index
            val title = if (isSettingMode) {
                getString(
                    if (index == 0) R.string.security_questions_slot_first
                    else R.string.security_questions_slot_second
                )
            } else {
                "${index + 1}. ${questionNames.getOrNull(questionIndex).orEmpty()}"
            }
            val titleLabel = createLabel(themeColors, title, 16f).apply {
                setTypeface(typeface, Typeface.BOLD)
            }
            container.addWithMargin(titleLabel, 28)

            val field = EditText(requireContext()).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                hint = getString(R.string.security_questions_answer_hint)
                setTextColor(themeColors.subtitleColor)
                setHintTextColor(androidx.core.graphics.ColorUtils.blendARGB(themeColors.dayTextColor, themeColors.subtitleColor, 0.70f))
                inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                setSingleLine(true)
                // Only the last field gets Done; earlier ones move focus onward with Next.
                imeOptions = if (index == questionCount - 1) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
                minimumHeight = AppUtils.dpToPx(56)
                setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(14), AppUtils.dpToPx(16), AppUtils.dpToPx(14))
                background = createFieldBackground()
                stateListAnimator = null
                elevation = 0f
                translationZ = 0f
                backgroundTintList = null
                // The system won't restore typed text into these fields; in setting mode each
                // starts from the stored answer instead.
                isSaveEnabled = false
                if (isSettingMode) setText(questions.getOrNull(index)?.answer.orEmpty())
            }
            // Links the slot title to its field for accessibility services.
            titleLabel.labelFor = field.id

            if (isSettingMode) {
                val selector = Button(requireContext()).apply {
                    text = "${questionNames[questionIndex]}  ▾"
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    isAllCaps = false
                    gravity = Gravity.CENTER_VERTICAL or Gravity.START
                    minimumHeight = AppUtils.dpToPx(56)
                    setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(14), AppUtils.dpToPx(16), AppUtils.dpToPx(14))
                    setTextColor(themeColors.subtitleColor)
                    background = createFieldBackground()
                    stateListAnimator = null
                    elevation = 0f
                    translationZ = 0f
                    backgroundTintList = null
                    setIncludeFontPadding(false)
                    contentDescription = "${titleLabel.text}: ${questionNames[questionIndex]}"
                }
                // Taps are debounced to 500 ms. The picker receives the slot index with this
                // slot's field, selector and title so a new choice can be applied to them.
                AppUtils.setDebouncedClickListener(
                    selector,
                    500L,
                    SecurityQuestionPicker(
                        this,
                        questionNames,
                        index,
                        field,
                        selector,
                        titleLabel
                    )
                )
                // The selector sits between the slot title and its answer field.
                container.addWithMargin(selector, 10)
            }

            container.addWithMargin(field, 10)
            answerFields.add(field)
        }

        errorLabel = createLabel(themeColors, "", 14f).apply {
            visibility = View.GONE
            // Screen readers announce the error politely when its text changes.
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
        }
        container.addWithMargin(errorLabel, 16)

        val submit = Button(requireContext()).apply {
            text = getString(
                if (isSettingMode) R.string.security_questions_save
                else R.string.security_questions_verify
            )
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            isAllCaps = false
            setTypeface(typeface, Typeface.BOLD)
            includeFontPadding = false
            setPadding(AppUtils.dpToPx(20), AppUtils.dpToPx(14), AppUtils.dpToPx(20), AppUtils.dpToPx(14))
            minimumHeight = AppUtils.dpToPx(56)
            // The button color is the theme base color composited over an opaque background color.
            val overlay = androidx.core.graphics.ColorUtils.compositeColors(themeColors.baseColor, androidx.core.graphics.ColorUtils.setAlphaComponent(themeColors.backgroundColor, 255))
            // Pick whichever of white or black contrasts better with the button color
            val textColor = if (
                androidx.core.graphics.ColorUtils.calculateContrast(Color.WHITE, overlay) >= androidx.core.graphics.ColorUtils.calculateContrast(Color.BLACK, overlay)
            ) Color.WHITE else Color.BLACK
            setTextColor(textColor)
            background = RippleDrawable(
                ColorStateList.valueOf(androidx.core.graphics.ColorUtils.setAlphaComponent(textColor, 28)),
                GradientDrawable().apply {
                    setColor(overlay)
                    cornerRadius = AppUtils.dpToPx(16).toFloat()
                },
                null
            )
            stateListAnimator = null
            elevation = 0f
            translationZ = 0f
            backgroundTintList = null
        }
        // Clicks are debounced to 500 ms and routed through CallbackDispatcher(18, this).
        AppUtils.setDebouncedClickListener(submit, 500L, CallbackDispatcher(18, this))
        container.addWithMargin(submit, 28)

        // Only the last field gets an editor action listener, matching the Done action it alone
        // carries. With no fields, nothing is attached.
        answerFields.lastOrNull()?.setOnEditorActionListener(
            EditorActionListener(1, this)
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!finished) {
            finished = true
            listener?.invoke(false)
        }
    }

    override fun onDestroyView() {
        // Drops the field references together with the destroyed views; onViewCreated refills the
        // list.
        answerFields.clear()
        super.onDestroyView()
    }

    fun createLabel(themeColors: ThemeColors, text: String, size: Float): TextView {
        val label = TextView(requireContext())
        label.text = text
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        label.setTextColor(themeColors.subtitleColor)
        label.includeFontPadding = false
        // Adds 3 dp between lines on top of normal spacing.
        label.setLineSpacing(AppUtils.dpToPx(3).toFloat(), 1.0f)
        return label
    }

    fun submitAnswers() {
        // Repeated submits after an outcome, or while loading, are ignored.
        if (finished || loadingNow) return
        val fields = answerFields
        if (isSettingMode) {
            // A null text counts as empty, because null?.isBlank() is null, which is not false.
            if (fields.any { it.text?.isBlank() != false }) {
                showError(R.string.security_questions_error_empty)
                return
            }
            if (selectedIndices[0] == selectedIndices[1]) {
                showError(R.string.security_questions_error_duplicate)
                return
            }
            // Answers are kept untrimmed here and trimmed only when written to JSON. Saved entries
            // always get false for the third field.
            val saved = fields.mapIndexed { index, field ->
                SecurityQuestion(field.text.toString(), selectedIndices[index], false)
            }
            // Throws IllegalArgumentException if Helpers.isValidList rejects the list.
            require(Helpers.isValidList(saved))
            // Produces, for example, [{"index":3,"answer":"blue"},{"index":0,"answer":"Rex"}].
            val array = JSONArray()
            for (question in saved) {
                array.put(JSONObject().put("index", question.index).put("answer", question.answer.trim()))
            }
            // Lazily create the shared preference store on first use
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.create(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences"
                )
                PrefsStore.instance = store
            }
            checkNotNull(PrefsStore.instance)
            // Replaces any previously stored questions with the new JSON string.
            PrefsStore.putString("SECURITY_QUESTIONS", array.toString())
            dismissWithResult(true)
            return
        }

        // One correctly answered question is enough to pass
        val ok = questions.indices.any { index ->
            val q = questions[index]
            val actual = fields[index].text.toString()
            if (q.isUserChoice) actual == q.answer
            else actual.trim().isNotEmpty() && actual.trim().replace(" ", "")
                .equals(q.answer.trim().replace(" ", ""), ignoreCase = true)
        }
        if (ok) dismissWithResult(true) else showError(R.string.security_questions_error_mismatch)
    }

    /** True while an operation runs; submitting is ignored and the controls are blocked. */
    private var loadingNow = false

    /**
     * Blocks (true) or frees (false) the dialog's controls: the answer fields, the question
     * selectors and the submit button in the container, plus cancelling. The dialog has no
     * progress view of its own, so while loading the content is dimmed instead.
     */
    fun setLoading(loading: Boolean) {
        loadingNow = loading
        // While loading, back cannot cancel the dialog.
        isCancelable = !loading
        // Before the view exists, only the flags change.
        val container = binding?.container ?: return
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Only direct children that are fields or buttons are toggled; labels stay as they
            // are.
            if (child is EditText || child is Button) {
                child.isEnabled = !loading
            }
        }
        container.alpha = if (loading) 0.5f else 1.0f
    }

    fun showError(message: Int) {
        // Takes a string resource id, not text.
        errorLabel.setText(message)
        errorLabel.visibility = View.VISIBLE
    }

    fun dismissWithResult(value: Boolean) {
        if (finished) return
        // Marked finished before dismissing, so a later cancel or a second call reports nothing
        // more. The listener hears the result after dismiss().
        finished = true
        dismiss()
        listener?.invoke(value)
    }

    companion object {
        private const val EXTRA_SETTING_MODE = "is_setting"

        /** The tag the dialog is shown under; a host screen finds a restored dialog by it. */
        const val FRAGMENT_TAG = "SecurityQuestionsDialog"

        /**
         * Shows the questions: set them ([isSetting]) or answer them; [listener] gets the outcome.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity, isSetting: Boolean, listener: ((Boolean) -> Unit)?) {
            val dialog = SecurityQuestionsDialog()
            // The mode travels in the arguments, while the listener is set only on this instance.
            dialog.arguments = Bundle().apply { putBoolean(EXTRA_SETTING_MODE, isSetting) }
            dialog.listener = listener
            dialog.show(activity.supportFragmentManager, FRAGMENT_TAG)
        }

        @JvmStatic
        fun createFieldBackground(): StateListDrawable {
            val themeColors = ThemeTransitionManager.getInstance()
                .currentTheme as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            // Pressed and focused states get the highlighted shape. The empty state set matches
            // anything, so it is added last as the default.
            val drawable = StateListDrawable()
            drawable.addState(intArrayOf(android.R.attr.state_pressed), createFieldShape(themeColors, true))
            drawable.addState(intArrayOf(android.R.attr.state_focused), createFieldShape(themeColors, true))
            drawable.addState(IntArray(0), createFieldShape(themeColors, false))
            return drawable
        }

        @JvmStatic
        fun createFieldShape(themeColors: ThemeColors, highlighted: Boolean): GradientDrawable {
            val drawable = GradientDrawable()
            // Fill is dayTextColor with 14 dp corners and a 1 dp stroke, blended 55% toward
            // subtitleColor when highlighted and 12% otherwise.
            drawable.setColor(themeColors.dayTextColor)
            drawable.cornerRadius = AppUtils.dpToPx(14).toFloat()
            drawable.setStroke(
                AppUtils.dpToPx(1 as Number),
                androidx.core.graphics.ColorUtils.blendARGB(themeColors.dayTextColor, themeColors.subtitleColor, if (highlighted) 0.55f else 0.12f)
            )
            return drawable
        }

        @JvmStatic
        fun LinearLayout.addWithMargin(view: TextView, topMargin: Int) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = AppUtils.dpToPx(topMargin)
            addView(view, params)
        }
    }
}
