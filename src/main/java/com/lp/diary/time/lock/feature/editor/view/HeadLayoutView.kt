/*
 * Shows the diary editor's date header inside a binding frame and keeps it in step with one
 * DiaryEditorViewModel at a time. updateModel records the model and date, sets the header's frame
 * margins, then calls refreshHeader. refreshHeader ignores any model other than the one last
 * given, so calls for an old model do nothing. The header is created lazily and adds itself to
 * this frame on first access. A click on its date opens showDiaryTimePicker, whose OK button sends
 * the picked time to the model's diaryTimeChange.
 */
package com.lp.diary.time.lock.feature.editor.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import ui.base.BindingFrameLayout
import app.common.util.ColorResolver
import com.loper7.date_time_picker.DateTimePicker
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.editor.style.DiaryDateHeaderView
import com.lp.diary.time.lock.feature.editor.style.DiaryDateStyle
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings
import app.databinding.EditorBinding
import app.common2.DateTimeHelper
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import mood.loader.MoodLoaderManager
import session.EditSessionHolder
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx
import app.ad.DiaryEditorViewModel

class HeadLayoutView(context: Context) :
    BindingFrameLayout<EditorBinding>(context, null) {

    /**
     * The model the header follows. refreshHeader and HeadLayoutUpdateListener compare against it
     * by identity, not by equality.
     */
    @JvmField
    var viewModel: DiaryEditorViewModel? = null
    /**
     * The date shown. When null, refreshHeader falls back to the model's timestamp and then to 0.
     */
    var selectedDate: Long? = null
    /**
     * When set, this wins over the state model's text color, but the FLOW date style still
     * replaces it.
     */
    var textColorOverride: Int? = null

    /**
     * Added only to the start margin in updateModel, so the header's start margin is always the
     * horizontal padding plus this size.
     */
    private val editTextDefaultPaddingStart: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.dp_33)
    }

    /**
     * Lazy: the first read of dateHeader, from any method, builds the header and adds it to this
     * frame.
     */
    private val dateHeader: DiaryDateHeaderView by lazy {
        DiaryDateHeaderView(context).apply {
            dateEditable = true
            // The click is ignored unless both hostActivity and viewModel are set. The picker then
            // makes its own checks on editability and session.
            onDateClick = {
                val activity = hostActivity
                val model = viewModel
                if (activity != null && model != null) {
                    showDiaryTimePicker(this@HeadLayoutView, activity, model)
                }
            }
            // As DispatchingAction 16 builds it: the header goes into this frame (updateModel sets its
            // FrameLayout margins) and its mood entry opens the mood sheet.
            this@HeadLayoutView.addView(this, FrameLayout.LayoutParams(-1, -2))
            entry.setOnClickListener(app.theme.ActionClickListener(11, this, this@HeadLayoutView, context))
        }
    }

    var hostActivity: AppCompatActivity? = null

    /**
     * Inflates the editor layout without attaching it, then adds it to this frame through addView,
     * so the frame holds it as a child.
     */
    override fun getViewBinding(): EditorBinding =
        EditorBinding.bind(
            LayoutInflater.from(context).inflate(R.layout.editor, this, false).also(::addView)
        )

    /**
     * Padding 0 means the header's end margin is 0 and its start margin is only the dp_33 size.
     * The classic view's date text is then set to 36 dp and its week and lunar lines to 10 dp.
     */
    fun bind(selectedDate: Long, model: DiaryEditorViewModel) {
        updateModel(selectedDate, model, 0)
        dateHeader.run {
            classicView.apply {
                findViewById<TextView>(R.id.dateTextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36f)
                arrayOf(R.id.tv_week_index, R.id.tv_lunar).forEach {
                    findViewById<TextView>(it).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                }
            }
            requestLayout()
            (layoutParams as? FrameLayout.LayoutParams)?.let {
                it.marginEnd = 0
                layoutParams = it
            }
        }
    }

    /**
     * For the CLASSIC style, returns the three classic text views in date, week, lunar order. For
     * any other style, returns the date and time texts.
     */
    fun getHeaderViews(): List<View> =
        dateHeader.let { header ->
            if (header.dateStyle == DiaryDateStyle.CLASSIC) {
                listOf(R.id.dateTextView, R.id.tv_week_index, R.id.tv_lunar)
                    .map { header.classicView.findViewById<View>(it) }
            } else {
                listOf(header.dateText, header.timeText)
            }
        }

    fun getEntryIcon(): ImageView = dateHeader.entry.artworkView

    /**
     * Turns date editing and the mood entry's clicks and focus on or off together. It then
     * redraws, because the header's bind takes loadLive from dateEditable.
     */
    fun setEditable(editable: Boolean) {
        dateHeader.dateEditable = editable
        dateHeader.isClickable = editable
        dateHeader.entry.isClickable = editable
        dateHeader.entry.isFocusable = editable
        viewModel?.let(::refreshHeader)
    }

    /**
     * A null horizontalPadding falls back to the state model's padding. For example, with
     * horizontalPadding 16 the start margin is 16 plus the dp_33 size and the end margin is 16.
     */
    fun updateModel(selectedDate: Long, model: DiaryEditorViewModel, horizontalPadding: Int?) {
        this.viewModel = model
        this.selectedDate = selectedDate
        (dateHeader.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.marginStart = (horizontalPadding ?: model.stateModel.horizontalPadding) + editTextDefaultPaddingStart
            params.marginEnd = horizontalPadding ?: model.stateModel.horizontalPadding
            dateHeader.layoutParams = params
        }
        refreshHeader(model)
    }

    fun refreshHeader(model: DiaryEditorViewModel) {
        // An identity check: a model that is not the current viewModel leaves the header as it is.
        if (viewModel !== model) return

        val savedEntry = model.saveTracker
        // The accent is chosen in this order: textColorOverride, then the state model's color,
        // then R.color.video_date. A model color without "#" gets one first, so "FF0000" is parsed
        // as "#FF0000". An empty or unparsable color falls through to the resource color.
        var selectedColor = textColorOverride ?: model.stateModel.textColor?.takeIf(String::isNotEmpty)?.let {
            try {
                Color.parseColor(if (!it.startsWith("#")) "#$it" else it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } ?: ColorResolver.getColor(R.color.video_date)

        // The flow style uses a fixed palette; only its secondary text color is applied to the header.
        if (DiaryPageStyleSettings.readDateStyle() == DiaryDateStyle.FLOW) {
            val backgroundPanel = model.backgroundPanel
            // Dark mode comes from the model's background panel when there is one. Otherwise it
            // comes from the transition manager's theme if that is a ThemeColors, or else from
            // ThemeManager's theme. Any exception counts as light mode.
            val darkMode = if (backgroundPanel != null) {
                backgroundPanel.isDark
            } else {
                try {
                    (ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.currentTheme).isDarkMode
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            Color.parseColor(if (darkMode) "#1C1C1E" else "#FFFFFF")
            Color.parseColor(if (darkMode) "#F2F2F2" else "#1C1C1E")
            selectedColor = Color.parseColor(if (darkMode) "#A7A7AB" else "#68686D")
            Color.parseColor(if (darkMode) "#2C2C2E" else "#F2F2F7")
            Color.parseColor(if (darkMode) "#38383A" else "#E5E5EA")
            Color.parseColor(if (darkMode) "#48484A" else "#D1D1D6")
        }

        dateHeader.apply {
            // The date falls back from selectedDate to the model timestamp to 0. pinned is true
            // only when the saved mood tag ids resolve to a loaded mood. Style, layout and
            // mood-at-top settings are read again on every refresh.
            bind(
                date = selectedDate ?: model.timestamp.value ?: 0L,
                dateStyle = DiaryPageStyleSettings.readDateStyle(),
                metadataStyle = DiaryPageStyleSettings.readPageStyle(),
                accent = selectedColor,
                moodIds = savedEntry.mood,
                pinned = MoodLoaderManager.findMoodByTagIds(savedEntry.mood) != null,
                filteredMood = DiaryPageStyleSettings.loadCurrentLayout().isMoodAtTopShown(),
                loadLive = dateHeader.dateEditable
            )
        }
    }

    companion object {
        const val defaultIndex: Int = 0

        @JvmStatic
        fun showDiaryTimePicker(
            view: HeadLayoutView,
            activity: AppCompatActivity,
            model: DiaryEditorViewModel
        ) {
            // The picker opens only while the header is editable and the current edit session is
            // in edit mode. A missing session counts as not editing.
            if (!view.dateHeader.dateEditable || EditSessionHolder.current?.isEdit != true) {
                return
            }

            // The picker starts at the model's timestamp, as ensureTimestamp returns it.
            val initialTimestamp = model.ensureTimestamp()
            // Assigned inside the content builder below. The OK handler reads it only after the
            // dialog has been built.
            lateinit var picker: DateTimePicker
            AppDialogs.createAlertDialog(
                context = activity,
                title = activity.getString(R.string.set_diary_time),
                message = "",
                positiveButton = DialogButton(
                    label = activity.getString(R.string.ok),
                    onClick = {
                        model.diaryTimeChange(picker.getMillisecond())
                    }
                ),
                negativeButton = DialogButton(activity.getString(R.string.cancel))
            ) { dialog, content, _ ->
                content.apply {
                    val colors = AppDialogs.currentColors()
                    val locale = resources.configuration.locales[0]
                    // A java.text date-time format with MEDIUM date style (2) and SHORT time style
                    // (3), in the configuration's first locale. It drives the summary line above
                    // the wheels.
                    DateFormat.getDateTimeInstance(
                        2,
                        3,
                        locale
                    ).let { formatter ->
                        val text = TextView(context).apply {
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                            setTextColor(colors.text)
                            setTypeface(Typeface.DEFAULT_BOLD)
                            gravity = android.view.Gravity.CENTER
                            8.dpToPx().let { spacing ->
                                setPadding(spacing, spacing, spacing, spacing)
                            }
                            background = android.graphics.drawable.GradientDrawable().apply {
                                cornerRadius = 10.dpToPx().toFloat()
                                setColor(colors.neutralFill)
                            }
                        }
                        addView(
                            text,
                            LinearLayout.LayoutParams(-1, -2).apply {
                                topMargin = 12.dpToPx()
                            }
                        )

                        // The same array sets the picker's columns and, in the loop below, which
                        // wheels get a number formatter.
                        val displayTypes = intArrayOf(0, 1, 2, 3, 4)
                        DateTimePicker(context).apply {
                            setDisplayType(displayTypes)
                            getChildAt(0)?.apply {
                                layoutParams = layoutParams.apply { width = -1 }
                            }
                            showLabel(false)
                            setTextSize(13, 15)
                            setTextColor(colors.secondaryText)
                            setThemeColor(colors.primaryFill)
                            setWrapSelectorWheel(false)
                            setDividerColor(16777216)
                            // Limits selection to the span from the start of 1900 to the end of
                            // 2099.
                            setMaxMillisecond(DateTimeHelper.endOfYear(2099))
                            setMinMillisecond(DateTimeHelper.startOfYear(1900))
                            setDefaultMillisecond(initialTimestamp)
                            // Each wheel gets a locale integer formatter with grouping off, so no
                            // thousands separator appears. Field 0 needs at least one digit and
                            // the others at least two, so 5 shows as "05".
                            displayTypes.forEach { field ->
                                val formatter = NumberFormat.getIntegerInstance(locale)
                                formatter.isGroupingUsed = false
                                formatter.minimumIntegerDigits = if (field == 0) 1 else 2
                                getPicker(field)?.setFormatter { value -> formatter.format(value.toLong()) }
                            }
                            picker = this
                        }

                        // Called once with the starting value and then on every wheel change, so
                        // the summary text always shows the picker's current time.
                        fun updateSummary(timestamp: Long) {
                            text.text = formatter.format(Date(timestamp))
                        }
                        updateSummary(picker.getMillisecond())
                        picker.setOnDateTimeChangedListener(::updateSummary)

                        // A frame of 140 dp. Behind the picker sits a rounded 42 dp band centered
                        // by gravity 17 and hidden from accessibility (2 means not important), and
                        // the picker fills the frame on top of it.
                        FrameLayout(context).apply {
                            addView(
                                View(context).apply {
                                    importantForAccessibility = 2
                                    background = android.graphics.drawable.GradientDrawable().apply {
                                        cornerRadius = 9.dpToPx().toFloat()
                                        setColor(colors.neutralFill)
                                    }
                                },
                                FrameLayout.LayoutParams(-1, 42.dpToPx(), 17)
                            )
                            addView(picker, FrameLayout.LayoutParams(-1, -1))
                        }.let {
                            addView(
                                it,
                                LinearLayout.LayoutParams(
                                    -1,
                                    140.dpToPx()
                                ).apply {
                                    topMargin = 8.dpToPx()
                                }
                            )
                        }
                    }
                    // Centers the dialog window once its content is built.
                    dialog.window?.setGravity(android.view.Gravity.CENTER)
                }
            }
        }
    }
}
