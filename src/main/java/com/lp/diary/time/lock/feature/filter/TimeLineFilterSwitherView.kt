/*
 * Builds its whole layout in code and wraps it in an EditorScreenBinding; every later method
 * reaches the views through mViewBinding and returns early while it is null. All rules sit in
 * filterItems as RuleItems told apart by type; keyword rules come from the input field, and the
 * other kinds come from AttributeFilterSelectionView popups shown in frameE over the panel. Each
 * change to filterItems is followed by rebuildKeywordChips and/or updateSummaryRows, which redraw
 * from the list. searchParam loads a saved filter: it replaces the keyword rules and sets both
 * switches. Clicks go through FilterCallback and the other listener objects, which hold this view.
 */
package com.lp.diary.time.lock.feature.filter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import app.databinding.EditorScreenBinding
import app.dispatch2.TaggedDispatcher
import app.notebook.filter.EditorActionHandler
import app.notebook.filter.FilterActionRunnable
import app.notebook.filter.FilterCallback
import app.notebook.filter.FilterFocusListener
import app.notebook.filter.FilterLayoutChangeListener
import app.notebook.filter.KeywordData
import app.notebook.filter.KindFilterCallback
import app.notebook.filter.LoadNotebooksCoroutine
import app.notebook.filter.NotebookFilterData
import app.notebook.filter.RuleItem
import app.notebook.filter.SelectionCallback
import app.notebook.filter.TextWatcherAdapter
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.wrapper.TaggedWrapper
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import diary.search.DiarySearchFilterParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The timeline's filter panel: keywords typed into a search field (shown as chips), the notebook,
 * place, tag, mood and weather rules picked in popups, "match all" and "favourites only"
 * switches. The rules live in filterItems; the confirm button (menuButton) hands them to the
 * FilterSwitcherCallBack as a DiarySearchFilterParam.
 */
class TimeLineFilterSwitherView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * These helpers take the view as a parameter, so listener objects holding only the view can
     * call them.
     */
    companion object {
        /** No selector popup open. */
        const val MODE_NONE = 0

        @JvmStatic
        fun refreshInsetsAndScroll(view: TimeLineFilterSwitherView) {
            // The inset is applied before scrolling to the top, so the scroll works on the padded
            // content.
            view.updateGuideline()
            view.mViewBinding?.scrollView?.scrollTo(0, 0)
        }

        @JvmStatic
        fun refreshKeywordsView(view: TimeLineFilterSwitherView) {
            // Rebuilding the chips can change the height of the chip area, so the scroll follows
            // the rebuild.
            view.rebuildKeywordChips()
            refreshKeywordScroll(view)
        }

        @JvmStatic
        fun refreshEntriesView(view: TimeLineFilterSwitherView) {
            view.updateSummaryRows()
        }

        /** Keeps the input field in sight while keywords are typed. */
        @JvmStatic
        fun refreshKeywordScroll(view: TimeLineFilterSwitherView) {
            val binding = view.mViewBinding ?: return
            // cardM holds the keyword field, so its top is where the scroll stops.
            binding.scrollView.smoothScrollTo(0, binding.cardM.top)
        }
    }

    /**
     * Set once in init by buildLayout; every method still checks it for null.
     */
    var mViewBinding: EditorScreenBinding? = null
    /**
     * The type tells kinds apart: 1 tag, 2 mood, 3 weather, 4 keyword, 6 notebook, 7 place.
     */
    val filterItems = ArrayList<RuleItem>()
    /** "Match all rules" and "favourites only". */
    var firstSwitchChecked = false
    /**
     * Mirrors switchV, as firstSwitchChecked mirrors switchR; searchParam writes both.
     */
    var secondSwitchChecked = false
    /** Set while the view writes its own state into the switches, so their listeners ignore it. */
    var isUpdatingState = false
    /**
     * Blocks a second selector from opening while one is on screen; closeSelector clears it.
     */
    var selectorShown = false
    var closeCallback: (() -> Any?)? = null
    var filterSwitcherCallBack: SelectionCallback? = null
        /**
         * The JvmName keeps this setter's JVM signature apart from the explicit
         * setFilterSwitcherCallBack below, which would otherwise clash.
         */
        @JvmName("assignFilterSwitcherCallBack") set
    @JvmField
    var maxKeywordWidth = 0
    /**
     * SupervisorJob keeps one failed load from cancelling the scope; the main dispatcher lets
     * results touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    var searchParam: DiarySearchFilterParam? = null
        /**
         * Renamed on the JVM for the same clash as above, here with setSearchParam.
         */
        @JvmName("applySearchParam") set(value) {
            field = value
            // The flag stays set while the switches are written, so their listeners treat the
            // change as the view's own.
            isUpdatingState = true
            // A null param unchecks both switches.
            firstSwitchChecked = value?.fullMatch ?: false
            secondSwitchChecked = value?.onlyFavorite ?: false
            mViewBinding?.switchR?.isChecked = firstSwitchChecked
            mViewBinding?.switchV?.isChecked = secondSwitchChecked
            isUpdatingState = false
            // Only keyword rules are replaced; notebook, place, tag, mood and weather rules
            // already in the list stay.
            filterItems.removeAll { it.type == 4 }
            value?.keywordsFilters?.let { filterItems.addAll(it) }
            rebuildKeywordChips()
            updateSummaryRows()
        }

    val hintColor: Int
    val textColor: Int
    val accentColor: Int

    init {
        // Falls back to the default theme when no theme colours are current.
        val theme = ThemeTransitionManager.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()
        hintColor = theme.hintColor
        textColor = if (theme.isDarkMode) Color.WHITE else Color.BLACK
        accentColor = theme.accentColor
        // The binding must exist before the two updates below, which otherwise return without
        // doing anything.
        mViewBinding = buildLayout()
        // Gravity BOTTOM places the sheet at the bottom of this frame.
        addView(mViewBinding!!.rootLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        updateSummaryRows()
        updateSearchButton()
    }

    /**
     * Goes through the property setter, so switches, chips and summaries update too.
     */
    fun setSearchParam(param: DiarySearchFilterParam?) {
        searchParam = param
    }

    fun setOnDismissRequested(callback: () -> Any?) {
        closeCallback = callback
    }

    fun setFilterSwitcherCallBack(callback: SelectionCallback?) {
        filterSwitcherCallBack = callback
    }

    /**
     * Truncates rather than rounds: at density 2.75, 16dp gives 44 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun label(sizeSp: Float, color: Int): TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(color)
    }

    private fun iconButton(icon: Int): ImageButton = ImageButton(context).apply {
        setImageResource(icon)
        setBackgroundColor(Color.TRANSPARENT)
        setColorFilter(hintColor)
    }

    /** One tappable row: a title and, under it, a summary of the rules of that kind. */
    private fun row(title: TextView, summary: TextView, trailing: View? = null): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(52)
        setPadding(dp(16), dp(8), dp(16), dp(8))
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(summary)
        }
        addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        trailing?.let { addView(it, LinearLayout.LayoutParams(dp(48), dp(28))) }
    }

    private fun buildLayout(): EditorScreenBinding {
        val rootLayout = FrameLayout(context).apply {
            id = R.id.root_main
            background = GradientDrawable().apply {
                setColor(if ((ThemeTransitionManager.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).isDarkMode) Color.rgb(30, 30, 30) else Color.WHITE)
                // Eight values are x and y radii for top-left, top-right, bottom-right,
                // bottom-left; the first four are the top corners, so only the top is rounded.
                cornerRadii = FloatArray(8) { i -> if (i < 4) dp(16).toFloat() else 0f }
            }
        }
        val backButton = iconButton(R.drawable.search_view_back_dark)
        // ANDing keeps the hint colour's RGB and cuts its alpha to at most 0x33: 0xFF8E8E93
        // becomes 0x338E8E93.
        val divider = View(context).apply { setBackgroundColor(hintColor and 0x33FFFFFF) }
        val menuButton = iconButton(R.drawable.ic_check)
        val titleText = label(17f, textColor).apply { text = context.getString(R.string.search_tag_kind_all_label) }
        val closeButton = iconButton(R.drawable.ic_close)
        val subtitleText = label(12f, hintColor)
        val scrollView = NestedScrollView(context)
        val contentLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val inputEdit = EditText(context).apply {
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
            background = null
            setTextColor(textColor)
            setHintTextColor(hintColor)
        }
        val hintText = label(12f, hintColor)
        val addButton = iconButton(R.drawable.ic_toolbar_add)
        val cardM = MaterialCardView(context).apply { radius = dp(12).toFloat() }
        val cardN = MaterialCardView(context).apply { radius = dp(12).toFloat() }
        val sectionO = LinearLayout(context)
        val sectionP = LinearLayout(context)
        val sectionQ = LinearLayout(context)
        val textR = label(15f, textColor)
        val textS = label(12f, hintColor)
        val frameV = FrameLayout(context).apply { id = R.id.title_bar }
        val layoutW = LinearLayout(context)
        val textX = label(15f, textColor)
        val textY = label(12f, hintColor)
        val layoutZ = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val textA = label(15f, textColor)
        val textB = label(12f, hintColor)
        val layoutC = LinearLayout(context)
        val imageD = ImageView(context)
        val frameE = FrameLayout(context)
        val viewH = View(context)
        val viewI = View(context)
        // Not inside a ConstraintLayout, so it gets its params here for updateGuideline to set.
        val guideline = Guideline(context).apply { layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0) }
        val switchR = SwitchButton(context)
        val switchV = SwitchButton(context)
        val layoutW2 = LinearLayout(context)
        val textX2 = label(15f, textColor)
        val textY2 = label(12f, hintColor)
        val textZ2 = label(15f, textColor)
        val textA1 = label(15f, textColor)
        val textB1 = label(12f, hintColor)
        val textH1 = label(15f, textColor)
        val layoutV1 = LinearLayout(context)
        val textA2 = label(15f, textColor)
        val textB2 = label(12f, hintColor)
        // Arguments are positional, so this order must match the binding's parameter order
        // exactly.
        val binding = EditorScreenBinding(
            rootLayout, backButton, divider, menuButton, titleText, closeButton, subtitleText, scrollView,
            contentLayout, inputEdit, hintText, addButton, cardM, cardN, sectionO, sectionP, sectionQ, textR,
            textS, frameV, layoutW, textX, textY, layoutZ, textA, textB, layoutC, imageD, frameE, viewH,
            viewI, guideline, switchR, switchV, layoutW2, textX2, textY2, textZ2, textA1, textB1, textH1,
            layoutV1, textA2, textB2
        )

        // Title bar: close, title over subtitle, confirm.
        val titles = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(titleText)
            addView(subtitleText)
        }
        // Close and back share the left 48dp slot; back is added last and starts hidden, and
        // showPopup and closeSelector swap the two.
        frameV.addView(closeButton, LayoutParams(dp(48), dp(48), Gravity.START or Gravity.CENTER_VERTICAL))
        frameV.addView(titles, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        frameV.addView(menuButton, LayoutParams(dp(48), dp(48), Gravity.END or Gravity.CENTER_VERTICAL))
        frameV.addView(backButton, LayoutParams(dp(48), dp(48), Gravity.START or Gravity.CENTER_VERTICAL))
        backButton.visibility = View.GONE

        // Keyword input in a card, the chips under it.
        val inputRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(12), 0, dp(4), 0)
            addView(inputEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(addButton, LinearLayout.LayoutParams(dp(40), dp(40)))
        }
        cardM.addView(inputRow)
        contentLayout.addView(cardM, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(16), dp(8), dp(16), dp(4)) })
        contentLayout.addView(hintText, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(20), 0, dp(20), 0) })
        contentLayout.addView(layoutZ, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(16), 0, dp(16), 0) })

        // Rows: notebook, place, tag, mood, weather, then the two switches.
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        cardN.addView(rows)
        layoutW2.addView(row(textX2, textY2), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        layoutW.addView(row(textX, textY), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        sectionO.addView(row(textR, textS), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        sectionP.addView(row(textA, textB), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        sectionQ.addView(row(textA1, textB1), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // This row's summary is a fresh label not kept in the binding, so nothing writes under the
        // match-all switch.
        layoutC.addView(row(textZ2, label(12f, hintColor), switchR), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        layoutV1.addView(row(textH1, textB2, switchV), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        textA2.visibility = View.GONE
        // This order sets the rows top to bottom: notebook, place, tag, mood, weather, match-all,
        // favourites.
        for (section in listOf(layoutW2, layoutW, sectionO, sectionP, sectionQ, layoutC, layoutV1)) {
            rows.addView(section, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        contentLayout.addView(cardN, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(dp(16), dp(8), dp(16), dp(24)) })
        scrollView.addView(contentLayout)

        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(frameV, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(56)))
        column.addView(divider, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1))
        column.addView(scrollView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        rootLayout.addView(column)
        // frameE fills the whole sheet over the column and stays hidden until showPopup puts a
        // selector in it.
        rootLayout.addView(frameE, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        frameE.visibility = View.GONE

        // Labels.
        textX2.text = context.getString(R.string.notebook_filter_all)
        textX.text = context.getString(R.string.unlocated_places)
        // Tag, mood, weather and favourite rows are labelled with symbols rather than strings.
        textR.text = "#"
        textA.text = "\u263A"
        textA1.text = "\u2600"
        textZ2.text = context.getString(R.string.all_matches_label)
        textH1.text = "\u2605"
        inputEdit.hint = context.getString(R.string.search_tag_kind_all_label)

        // Wiring: the rows open their selectors, the buttons confirm, close, add a keyword.
        layoutV1.setOnClickListener { FilterCallback(this, 0).invoke(it) }
        layoutW2.setOnClickListener { FilterCallback(this, 1).invoke(it) }
        layoutW.setOnClickListener { FilterCallback(this, 2).invoke(it) }
        sectionO.setOnClickListener { FilterCallback(this, 3).invoke(it) }
        sectionP.setOnClickListener { FilterCallback(this, 4).invoke(it) }
        sectionQ.setOnClickListener { FilterCallback(this, 5).invoke(it) }
        addButton.setOnClickListener { FilterCallback(this, 6).invoke(it) }
        closeButton.setOnClickListener { FilterCallback(this, 8).invoke(it) }
        backButton.setOnClickListener { FilterCallback(this, 9).invoke(it) }
        hintText.setOnClickListener { FilterCallback(this, 10).invoke(it) }
        menuButton.setOnClickListener { FilterCallback(this, 11).invoke(it) }
        // The two switches get different listener classes, both holding this view.
        switchR.setOnCheckedChangeListener(TaggedWrapper(0, this))
        switchV.setOnCheckedChangeListener(TaggedDispatcher(0, this))
        inputEdit.addTextChangedListener(TextWatcherAdapter(1, this))
        inputEdit.setOnEditorActionListener(EditorActionHandler(inputEdit, this, 1))
        inputEdit.onFocusChangeListener = FilterFocusListener(binding, this, inputEdit)
        // Both containers report layout changes to FilterLayoutChangeListener, told apart by the
        // number.
        layoutZ.addOnLayoutChangeListener(FilterLayoutChangeListener(this, 1))
        contentLayout.addOnLayoutChangeListener(FilterLayoutChangeListener(this, 0))
        return binding
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // post runs the runnable on a later turn of the main loop, once this attach call has
        // returned.
        post(FilterActionRunnable(this, 1))
        // Notebooks deleted since the filter was set are dropped; the confirm button waits for it.
        val notebookIds = filterItems.mapNotNull { (it.data as? NotebookFilterData)?.notebookId }.toSet()
        // With no notebook rules nothing is loaded and the confirm button keeps its state.
        if (notebookIds.isNotEmpty()) {
            mViewBinding?.menuButton?.isEnabled = false
            scope.launch { LoadNotebooksCoroutine(notebookIds, this@TimeLineFilterSwitherView).load(this) }
        }
    }

    override fun onDetachedFromWindow() {
        // Only the children are cancelled, so the scope can still launch after the view is
        // attached again.
        scope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    /** Keeps the guideline at the panel's bottom inset. */
    fun updateGuideline() {
        val binding = mViewBinding ?: return
        // Before attachment rootWindowInsets is null, so the inset is 0.
        val inset = rootWindowInsets?.systemWindowInsetBottom ?: 0
        binding.guideline.setGuidelineEnd(inset)
        // The same inset pads the content's bottom, so the last rows can scroll above the system
        // bar.
        binding.contentLayout.setPadding(0, 0, 0, inset)
    }

    /** Whether a rule belongs to the given kind of selector. */
    fun matchesKind(item: RuleItem, kind: AttributeFilterSelectionView.Kind): Boolean = when (kind) {
        // These codes match the types updateSummaryRows writes under each row.
        AttributeFilterSelectionView.Kind.PLACE -> item.type == 7
        AttributeFilterSelectionView.Kind.TAG -> item.type == 1
        AttributeFilterSelectionView.Kind.MOOD -> item.type == 2
        AttributeFilterSelectionView.Kind.WEATHER -> item.type == 3
    }

    /** Opens the selector of one kind; the rules picked there replace that kind's rules. */
    fun showFilterSelector(kind: AttributeFilterSelectionView.Kind) {
        if (selectorShown) return
        val selector = AttributeFilterSelectionView(
            context,
            kind,
            { item -> filterItems.any { it.id == item.id && matchesKind(it, kind) } },
            { selection -> KindFilterCallback(this, kind, 0).invoke(selection) }
        )
        val anchor = when (kind) {
            AttributeFilterSelectionView.Kind.PLACE -> mViewBinding?.layoutW
            AttributeFilterSelectionView.Kind.TAG -> mViewBinding?.sectionO
            AttributeFilterSelectionView.Kind.MOOD -> mViewBinding?.sectionP
            AttributeFilterSelectionView.Kind.WEATHER -> mViewBinding?.sectionQ
        }
        // Title 0 leaves the subtitle as it is, the rule count from updateSummaryRows.
        showPopup(selector, 0, anchor)
    }

    /**
     * Shows a selector over the panel (in frameE), the title bar switching to a back button and
     * the selector's title; titleRes 0 keeps the panel's title.
     */
    fun showPopup(content: View, titleRes: Int, anchor: View?) {
        val binding = mViewBinding ?: return
        selectorShown = true
        // Any earlier content is removed, so frameE holds one selector at a time.
        binding.frameE.removeAllViews()
        binding.frameE.setBackgroundColor(if ((ThemeTransitionManager.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).isDarkMode) Color.rgb(30, 30, 30) else Color.WHITE)
        // The 57dp top padding leaves the 56dp title bar and its divider visible above the
        // selector.
        binding.frameE.setPadding(0, dp(57), 0, 0)
        binding.frameE.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        binding.frameE.visibility = View.VISIBLE
        binding.frameV.bringToFront()
        binding.backButton.visibility = View.VISIBLE
        binding.closeButton.visibility = View.GONE
        if (titleRes != 0) {
            binding.subtitleText.text = context.getString(titleRes)
        }
        // The keyboard from the keyword field would cover the selector, so it is closed.
        hideKeyboard()
    }

    /** Closes the open selector. */
    fun closeSelector() {
        val binding = mViewBinding ?: return
        binding.frameE.removeAllViews()
        binding.frameE.visibility = View.GONE
        binding.backButton.visibility = View.GONE
        binding.closeButton.visibility = View.VISIBLE
        selectorShown = false
        // Picks made in the selector show in the summary rows once it closes.
        updateSummaryRows()
    }

    /** Adds the typed text as a keyword rule; with clear the field is emptied after. */
    fun addKeywordFromInput(clear: Boolean) {
        val binding = mViewBinding ?: return
        // Trimming makes "  tea " and "tea" the same keyword.
        val word = binding.inputEdit.text.toString().trim()
        // A duplicate keyword is skipped, yet the field is still emptied below, because the word
        // is not empty.
        if (word.isNotEmpty() && filterItems.none { it.type == 4 && it.id == word }) {
            filterItems.add(RuleItem(word, word, 4, KeywordData(word)))
            rebuildKeywordChips()
            updateSummaryRows()
        }
        // Blank text without clear stays in the field, spaces included.
        if (clear || word.isNotEmpty()) {
            binding.inputEdit.setText("")
        }
    }

    /** The add button is enabled only while there is text to add. */
    fun updateSearchButton() {
        val binding = mViewBinding ?: return
        // Blank text counts as empty, so spaces alone leave the button disabled at 0.4 alpha.
        val hasText = binding.inputEdit.text.toString().isNotBlank()
        binding.addButton.isEnabled = hasText
        binding.addButton.alpha = if (hasText) 1f else 0.4f
    }

    /** One chip per keyword rule, wrapped into lines no wider than maxKeywordWidth; a tap removes it. */
    fun rebuildKeywordChips() {
        val binding = mViewBinding ?: return
        val container = binding.layoutZ
        container.removeAllViews()
        // With no measured width, a 1080px screen at density 3 gives 1080 - 96 = 984px.
        val width = if (maxKeywordWidth > 0) maxKeywordWidth else resources.displayMetrics.widthPixels - dp(32)
        var line: LinearLayout? = null
        var used = 0
        // Chips are laid out greedily: with width 300 and chips of 120 each, two fit (240) and the
        // third, at 360, starts a new line.
        for (item in filterItems.filter { it.type == 4 }) {
            val chip = label(13f, textColor).apply {
                text = item.name + "  \u00D7"
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                maxWidth = width
                setPadding(dp(10), dp(4), dp(10), dp(4))
                background = GradientDrawable().apply {
                    setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 40))
                    cornerRadius = dp(14).toFloat()
                }
                setOnClickListener {
                    filterItems.remove(item)
                    rebuildKeywordChips()
                    updateSummaryRows()
                }
            }
            // Measured unconstrained to get the chip's natural width; it is capped at width and
            // the 6dp end margin added.
            chip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            val chipWidth = minOf(chip.measuredWidth, width) + dp(6)
            // The first chip always opens a line, and a chip too wide for what is left opens the
            // next.
            if (line == null || used + chipWidth > width) {
                line = LinearLayout(context)
                container.addView(line)
                used = 0
            }
            // The 6dp end margin is the dp(6) already counted in chipWidth.
            line.addView(chip, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(0, dp(3), dp(6), dp(3)) })
            used += chipWidth
        }
    }

    /** Writes the chosen rules of each kind under its row, and their count under the title. */
    fun updateSummaryRows() {
        val binding = mViewBinding ?: return
        // Rules of one type are joined by ", " in list order; none gives an empty summary.
        fun names(type: Int) = filterItems.filter { it.type == type }.joinToString(", ") { it.name }
        binding.textY2.text = names(6)
        binding.textY.text = names(7)
        binding.textS.text = names(1)
        binding.textB.text = names(2)
        binding.textB1.text = names(3)
        // The count covers every rule, keywords included; an empty list leaves the subtitle blank.
        binding.subtitleText.text = if (filterItems.isEmpty()) "" else filterItems.size.toString()
    }

    /** Follows a change of the favourites switch. */
    fun applyFilterSwitch() {
        updateSummaryRows()
    }

    fun hideKeyboard() {
        val binding = mViewBinding ?: return
        // Clearing focus first keeps the field from reopening the keyboard once it is hidden.
        binding.inputEdit.clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(binding.inputEdit.windowToken, 0)
    }
}
