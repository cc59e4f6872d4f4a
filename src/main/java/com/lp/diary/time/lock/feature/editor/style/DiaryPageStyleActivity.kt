/*
 * Builds its whole view tree once in onCreate, then redraws by reading DiaryPageStyleSettings
 * again on every refresh; no copy of the settings is kept except fieldsItems. Control runs one
 * way: a tap or a switch change writes the setting, refreshStyles rebuilds the style cards and
 * date labels and sets the switch, then calls refreshFields, which reloads the field order,
 * notifies the list and ends in refreshPreview. The list's adapter and its reorder callback both
 * receive this activity, where fieldsItems lives. Every lateinit view is assigned in onCreate
 * before the first refreshStyles runs.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.PrefsStore
import app.theme.ThemeManager
import app.util5.AppUtils
import com.lp.diary.time.lock.R

/**
 * Settings screen for how a diary page is laid out: the page style (lines or compact), whether the
 * mood sits at the top of the page, the date header style, and which metadata fields the page
 * shows and in what order (drag the handle to reorder, the switch to show or hide). A scaled
 * preview shows the result. Every change is saved at once in DiaryPageStyleSettings.
 */
class DiaryPageStyleActivity : AppCompatActivity() {

    /**
     * Read once, on first use. If the theme lookup throws, the screen uses light colours. A theme
     * change later in this activity's life is not picked up.
     */
    val isDark: Boolean by lazy {
        try {
            ThemeManager.getCurrentTheme().isDarkMode
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Worked out again on each read from isDark. It fills the page, the preview and the inside of
     * every option card.
     */
    val backgroundColor: Int get() = if (isDark) Color.rgb(20, 20, 22) else Color.rgb(247, 247, 249)
    private val textColor: Int get() = if (isDark) Color.WHITE else Color.rgb(28, 28, 30)

    /**
     * A read-only List, so a new order is shown by replacing it, as refreshFields does, never by
     * editing it in place.
     */
    var fieldsItems: List<DiaryMetadataField> = emptyList()
    lateinit var fieldsList: RecyclerView
    var touchHelper: ItemTouchHelper? = null
    lateinit var scrollView: ScrollView
    /** A scroll position to restore once the next layout has run. */
    var pendingScrollY: Int? = null

    private lateinit var styleRow: LinearLayout
    private lateinit var dateStyleRow: LinearLayout
    private lateinit var moodAtTopSwitch: SwitchCompat
    private lateinit var preview: ScaledPreviewContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(24))
        }
        // The ScrollView becomes the content view at the end of onCreate, so the preview, both
        // style rows and the field list all scroll together.
        scrollView = ScrollView(this).apply {
            setBackgroundColor(backgroundColor)
            addView(content)
        }

        content.addView(createTextView(getString(R.string.diary_page_style_title), 20f))

        preview = ScaledPreviewContainer(this, false)
        content.addView(preview, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AppUtils.dpToPx(12) })

        styleRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        // The row has a fixed 120 dp height, and each page-style card fills it (height -1).
        content.addView(styleRow, LinearLayout.LayoutParams(-1, AppUtils.dpToPx(120)).apply { topMargin = AppUtils.dpToPx(16) })

        moodAtTopSwitch = SwitchCompat(this).apply {
            text = getString(R.string.diary_page_mood_at_top)
            setTextColor(textColor)
            // refreshStyles sets isChecked programmatically, which fires this listener again.
            // Comparing against the stored value turns that echo into a no-op. Without the check,
            // each refresh would save and refresh again without end.
            setOnCheckedChangeListener { _, checked ->
                val layout = DiaryPageStyleSettings.loadCurrentLayout()
                if (layout.moodAtTop != checked) {
                    DiaryPageStyleSettings.saveLayout(layout.copy(moodAtTop = checked))
                    refreshStyles()
                }
            }
        }
        content.addView(moodAtTopSwitch, LinearLayout.LayoutParams(-1, AppUtils.dpToPx(48)).apply { topMargin = AppUtils.dpToPx(8) })

        content.addView(createTextView(getString(R.string.diary_date_style_label), 13f).apply { setTextColor(getSecondaryTextColor()) })
        dateStyleRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        content.addView(dateStyleRow, LinearLayout.LayoutParams(-1, AppUtils.dpToPx(44)).apply { topMargin = AppUtils.dpToPx(6) })

        content.addView(createTextView(getString(R.string.diary_page_fields_label), 13f).apply {
            setTextColor(getSecondaryTextColor())
            setPadding(0, AppUtils.dpToPx(16), 0, AppUtils.dpToPx(6))
        })
        // The list wraps its height inside the outer ScrollView. Turning off nested scrolling lets
        // drags scroll the page rather than the list.
        fieldsList = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@DiaryPageStyleActivity)
            isNestedScrollingEnabled = false
        }
        content.addView(fieldsList, LinearLayout.LayoutParams(-1, -2))
        // Filled before the adapter is attached, so the list's first bind sees the stored order.
        fieldsItems = DiaryPageStyleSettings.loadCurrentLayout().order
        fieldsList.adapter = DiaryStyleAdapter(this)
        touchHelper = ItemTouchHelper(ReorderCallback(this)).also { it.attachToRecyclerView(fieldsList) }

        setContentView(scrollView)
        // The style rows stay empty until this first refresh builds them. It also fills the field
        // list and the preview.
        refreshStyles()
    }

    fun createTextView(text: String, sizeSp: Float = 15f): TextView =
        TextView(this).apply {
            this.text = text
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        }

    /** The name a metadata field goes by on this screen. */
    fun fieldLabelRes(field: DiaryMetadataField): Int = when (field) {
        DiaryMetadataField.MOOD -> R.string.mood
        DiaryMetadataField.WEATHER -> R.string.weather
        DiaryMetadataField.WORDS -> R.string.diary_field_words
        DiaryMetadataField.NOTEBOOK -> R.string.diary_field_notebook
        DiaryMetadataField.TAGS -> R.string.diary_field_tags
        DiaryMetadataField.LOCATION -> R.string.diary_field_location
    }

    fun getSecondaryTextColor(): Int = if (isDark) Color.rgb(152, 152, 157) else Color.rgb(142, 142, 147)

    /** Reloads the field order and visibility, keeping the scroll position. */
    fun refreshFields() {
        // A full notifyDataSetChanged relayouts the list, which can move the outer scroll. The
        // position is captured first and handed to a layout listener so it can be put back after
        // the next layout pass.
        pendingScrollY = scrollView.scrollY
        fieldsItems = DiaryPageStyleSettings.loadCurrentLayout().order
        fieldsList.adapter?.notifyDataSetChanged()
        scrollView.addOnLayoutChangeListener(ScrollRestoreListener(this, scrollView.scrollY))
        refreshPreview()
    }

    /** Redraws the page style and date style choices, the mood switch, the fields and the preview. */
    fun refreshStyles() {
        val pageStyle = DiaryPageStyleSettings.readPageStyle()
        val layout = DiaryPageStyleSettings.loadCurrentLayout()
        // The cards are rebuilt from scratch on every refresh, one per DiaryPageStyle value. The
        // selected card is outlined in textColor, every other card in the secondary colour.
        styleRow.removeAllViews()
        for (style in DiaryPageStyle.values()) {
            val card = FrameLayout(this).apply {
                background = DiaryAttributeDialog.createRoundedDrawable(
                    backgroundColor, 12, if (style == pageStyle) textColor else getSecondaryTextColor()
                )
                setPadding(AppUtils.dpToPx(6), AppUtils.dpToPx(6), AppUtils.dpToPx(6), AppUtils.dpToPx(6))
                isSelected = style == pageStyle
                contentDescription = getString(
                    if (style == DiaryPageStyle.COMPACT) R.string.diary_page_style_compact else R.string.diary_page_style_lines
                )
                setOnClickListener { selectPageStyle(style) }
                addView(MoodPreviewView(this@DiaryPageStyleActivity, style, isDark).apply {
                    moodAtTop = layout.isMoodAtTopShown()
                }, FrameLayout.LayoutParams(-1, -1))
            }
            // Zero width with weight 1 splits the row equally. The 8 dp end margin applies to the
            // last card as well.
            styleRow.addView(card, LinearLayout.LayoutParams(0, -1, 1f).apply {
                marginEnd = AppUtils.dpToPx(8)
            })
        }
        // This fires the switch listener, which returns without saving because the value already
        // matches.
        moodAtTopSwitch.isChecked = layout.moodAtTop

        val dateStyle = DiaryPageStyleSettings.readDateStyle()
        dateStyleRow.removeAllViews()
        for (style in DiaryDateStyle.values()) {
            val label = createTextView(
                getString(if (style == DiaryDateStyle.FLOW) R.string.diary_date_style_flow else R.string.diary_date_style_classic)
            ).apply {
                gravity = Gravity.CENTER
                setTextColor(if (style == dateStyle) textColor else getSecondaryTextColor())
                background = DiaryAttributeDialog.createRoundedDrawable(
                    backgroundColor, 10, if (style == dateStyle) textColor else getSecondaryTextColor()
                )
                isSelected = style == dateStyle
                setOnClickListener { selectDateStyle(style) }
            }
            dateStyleRow.addView(label, LinearLayout.LayoutParams(0, -1, 1f).apply { marginEnd = AppUtils.dpToPx(8) })
        }
        // Ending here means any style change also reloads the fields and redraws the preview.
        refreshFields()
    }

    private fun selectPageStyle(style: DiaryPageStyle) {
        // Tapping the card that is already selected returns early, so it causes no write, no
        // version bump and no rebuild.
        if (style == DiaryPageStyleSettings.readPageStyle()) return
        PrefsStore.putString("DIARY_PAGE_STYLE_V1", style.id)
        // The version is bumped after the new id is stored and before the redraw reads the
        // settings back.
        DiaryPageStyleSettings.bumpVersion()
        refreshStyles()
    }

    private fun selectDateStyle(style: DiaryDateStyle) {
        if (style == DiaryPageStyleSettings.readDateStyle()) return
        PrefsStore.putString("DIARY_DATE_STYLE_V1", style.id)
        DiaryPageStyleSettings.bumpVersion()
        refreshStyles()
    }

    /** The preview lists the shown fields in page order, the date header first. */
    private fun refreshPreview() {
        // The preview is rebuilt from the stored layout, not from fieldsItems.
        val layout = DiaryPageStyleSettings.loadCurrentLayout()
        preview.setBackgroundColor(backgroundColor)
        preview.content.removeAllViews()
        preview.content.setPadding(AppUtils.dpToPx(24), AppUtils.dpToPx(24), AppUtils.dpToPx(24), 0)
        // The date header comes first, in the main text colour, with the last argument true. Every
        // field entry after it passes false.
        preview.content.addView(ScaledPreviewContainer.advanced(
            preview, textColor,
            getString(if (DiaryPageStyleSettings.readDateStyle() == DiaryDateStyle.FLOW) R.string.diary_date_style_flow else R.string.diary_date_style_classic),
            true
        ))
        // The entries follow the stored order and skip hidden fields. For example, order MOOD,
        // WEATHER, TAGS with WEATHER hidden gives: date, mood, tags.
        for (field in layout.order) {
            if (field in layout.hidden) continue
            preview.content.addView(ScaledPreviewContainer.advanced(
                preview, getSecondaryTextColor(), getString(fieldLabelRes(field)), false
            ))
        }
        preview.content.visibility = View.VISIBLE
        // Asks the scaled container to measure and lay out again now that its children have
        // changed.
        preview.requestLayout()
    }
}
