/*
 * Builds and runs a dialog picker for one diary metadata field (tags, mood or weather) on top of
 * the editor model. The panel copies the field's stored ids into selectedValues. It then draws
 * either a grid of mood or weather cells or a searchable tag list into the dialog's containers,
 * and writes the result back to the model. Every tap goes through toggleSelection, which changes
 * selectedValues and then does one of three things: commits at once (mood, weather), rebuilds the
 * whole tag list, or only repaints the grid cells. Tags created here stay in newItems until
 * commitSelection hands them, with the selection, to TagServices inside the panel's coroutine
 * scope. For tags, both rendering and committing do nothing until isEnabledState becomes true, and
 * it starts false.
 */
package com.lp.diary.time.lock.feature.editor.style

import androidx.core.view.ViewCompat
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.impl.I_2
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import color.ColorHelper
import com.bumptech.glide.Glide
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.tencent.mm.opensdk.modelbiz.a_2
import app.ad.DiaryEditorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.mood.MoodBitmapRenderer
import mood.loader.MoodLoaderManager
import app.diary.model.TagLab
import tags.TagServices
import theme.RoleAccessibilityDelegate
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import app.util5.AppUtils
import app.common2.ValueProvider
import weather.WeatherCatalog
import java.util.UUID

/**
 * Each instance serves one dialog for one field. The selection, created tags, search text and
 * option views all belong to the instance, and in the shown code only commitSelection writes
 * anything to the model.
 */
class StylePanel(
    val activity: AppCompatActivity,
    val model: DiaryEditorViewModel,
    field: DiaryMetadataField
) {
    @JvmField
    val isTagsField = (field == DiaryMetadataField.TAGS)
    val isMoodField = (field == DiaryMetadataField.MOOD)

    // Fields whose single choice is committed as soon as it is tapped
    @JvmField
    val isMultiColumn = when (field) {
        DiaryMetadataField.MOOD, DiaryMetadataField.WEATHER -> true
        else -> false
    }

    /**
     * Title string resource chosen per field; tags and any other field share the last one, and
     * renderTagList swaps in another string while the new-tag form is open.
     */
    val titleResId = when (field) {
        DiaryMetadataField.MOOD -> 2131952052
        DiaryMetadataField.WEATHER -> 2131952067
        else -> 2131952453
    }

    /**
     * Dark styling follows the editor's background panel when there is one. Otherwise the current
     * theme decides, preferring the one mid-transition, and any exception there is logged and
     * falls back to false.
     */
    @JvmField
    val dialog = DiaryAttributeDialog(
        activity,
        activity.getString(titleResId),
        model.backgroundPanel?.isDark ?: run {
            try {
                val theme = ThemeTransitionManager.currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()
                theme.isDarkMode
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    )

    /**
     * The scope's Job is a child of the activity lifecycle's Job, so ending that lifecycle cancels
     * the panel's work. SupervisorJob stops one failing launch from cancelling its siblings, and
     * Main.immediate runs UI updates straight away when already on the main thread.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.Main.immediate + SupervisorJob(activity.lifecycleScope.coroutineContext[Job])
    )

    /**
     * Working copy of the chosen ids. Blanks and repeats are dropped, and single-choice fields
     * keep only the first id: parsed ids [a, "", a, b] become [a, b] for tags and [a] for mood or
     * weather.
     */
    @JvmField
    val selectedValues: MutableList<String> = ValueProvider.parseTagIds(
        when {
            isTagsField -> model.tagData.lab
            isMoodField -> model.tagData.mood
            else -> model.tagData.weather
        },
        false,
        null
    ).filterNot { it.isBlank() }
        .distinct()
        .let { if (isTagsField) it else it.take(1) }
        .toMutableList()

    /**
     * Grid options: empty for tags, which use existingItems and newItems instead. Moods come from
     * the loader cache with a face color; weather items have none, so only moods get the coloured
     * face layer in buildMoodOptions.
     */
    val optionsSource: List<StyleOption> = if (isTagsField) emptyList()
        else if (isMoodField) MoodLoaderManager.getMoodsFromCache().map { StyleOption(it.uuid, it.name, it.getCoreAssetPath(true), it.getColorInt()) }
        else WeatherCatalog.createWeatherItems(null).map { StyleOption(it.id, it.name, it.assetPath, null) }

    /**
     * Tags already stored; starts empty, and renderTagList merges it with newItems, existing tags
     * first.
     */
    var existingItems: List<TagLab> = emptyList()
    /**
     * Tags created in this panel; they reach storage only through commitSelection.
     */
    val newItems = ArrayList<TagLab>()

    /**
     * True while the new-tag form is the current screen; it switches the title, the confirm action
     * and the back button in renderTagList, and createNewTag does nothing while it is false.
     */
    @JvmField
    var isAddingTag = false
    /**
     * Raw search text; renderTagList trims it before use, and the create-from-search row resets it
     * to empty.
     */
    var searchQuery = ""

    /**
     * Grid cell per option id, in insertion order. refreshSelectionStates repaints only what is
     * here, so buildMoodOptions clears it before rebuilding.
     */
    val optionViews = LinkedHashMap<String, FrameLayout>()
    /**
     * Content width in pixels used to size the grid; at 0 no column count passes the width test
     * and the grid falls back to 2 columns.
     */
    var availableWidth = 0
    /**
     * renderTagList and commitSelection return early while this is false; it starts true for mood
     * and weather and false for tags.
     */
    var isEnabledState = !isTagsField

    /**
     * Holds the list header, the chip box, the divider and the filter header; it is emptied and
     * re-added on every list render.
     */
    val optionContainer = LinearLayout(dialog.context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Name field of the new-tag form, replaced each time the form is drawn; createNewTag reads it
     * and hideKeyboard clears its focus.
     */
    var newTagInput: EditText? = null
    @JvmField
    var tagInput: EditText? = null

    /**
     * Ignored while the dialog is busy. Tags toggle: a selected id is removed, an unselected one
     * is appended, and the list is rebuilt. Mood and weather always replace the selection with the
     * tapped id and commit at once, so tapping the current mood commits it again rather than
     * clearing it. Any other field toggles a single choice and only repaints the cells.
     */
    fun toggleSelection(id: String) {
        if (dialog.isBusy) return
        if (!isMultiColumn && selectedValues.contains(id)) {
            selectedValues.remove(id)
        } else {
            if (!isTagsField) selectedValues.clear()
            selectedValues.add(id)
        }

        if (isMultiColumn) commitSelection()
        else if (isTagsField) renderTagList()
        else refreshSelectionStates()
    }

    /**
     * Mood and weather write a copy of the selection to the model and close synchronously. Tags
     * save asynchronously: loading is shown, saveTags gets the new tags and the selected ids, then
     * loading ends and the dialog closes.
     */
    fun commitSelection() {
        if (!isEnabledState || dialog.isBusy) return
        if (!isTagsField) {
            if (isMoodField) model.tagData.setMoodIds(ArrayList(selectedValues), model)
            else model.tagData.setWeatherIds(ArrayList(selectedValues), model)
            dialog.dismiss()
            return
        }

        dialog.setLoading(true)
        // The scope's Main.immediate dispatcher keeps the dialog calls after saveTags on the main
        // thread.
        coroutineScope.launch {
            TagServices.saveTags(newItems, selectedValues, model)
            dialog.setLoading(false)
            dialog.dismiss()
        }
    }

    /**
     * Rebuilds the whole tag UI from existingItems plus newItems on every call. It draws one of
     * three screens: the new-tag form (no tags yet and adding), an empty placeholder (no tags
     * yet), or the selected-chip box followed by the filtered list and an optional create row.
     */
    fun renderTagList() {
        if (!isEnabledState) return

        val items = existingItems + newItems
        dialog.contentContainer.removeAllViews()
        dialog.actionContainer.removeAllViews()
        dialog.selectedHeader.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        dialog.setSaveEnabled(items.isNotEmpty())
        // INVISIBLE, not GONE, so the button keeps its space while hidden on the empty
        // placeholder.
        dialog.confirmButton.visibility = if (items.isEmpty() && !isAddingTag) View.INVISIBLE else View.VISIBLE
        dialog.updateState(
            titleText = activity.getString(if (isAddingTag) 2131952047 else titleResId),
            saveEnabled = isAddingTag,
            backButtonVisible = isAddingTag
        )

        // Confirm creates a tag only while the form is open; on every other render it is cleared.
        dialog.onConfirm = if (isAddingTag) ({ createNewTag() }) else null

        if (items.isEmpty()) {
            if (isAddingTag) {
                val label = dialog.createTitleView(activity.getString(2131952063), 13f)
                dialog.contentContainer.addView(label, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AppUtils.dpToPx(7); bottomMargin = AppUtils.dpToPx(9) })

                val input = EditText(dialog.context).apply {
                    tag = "diaryAttributeTagName"
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setTextColor(dialog.colors.secondaryColors)
                    setHintTextColor(dialog.colors.defaultColor)
                    setHint(2131952064)
                    contentDescription = activity.getString(2131952063)
                    setSingleLine()
                    minWidth = 0
                    setPadding(AppUtils.dpToPx(14), AppUtils.dpToPx(12), AppUtils.dpToPx(14), AppUtils.dpToPx(12))
                    background = dialog.createButtonBackground(dialog.colors.cachedStyle)
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    // Done on the keyboard runs the same createNewTag as the action row below and
                    // returns true to consume the action; other IME actions fall through.
                    setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            createNewTag()
                            true
                        } else {
                            false
                        }
                    }
                }

                // Each render of the form makes a new EditText, so this reference always points at
                // the field on screen and earlier text is not carried over.
                newTagInput = input
                dialog.contentContainer.addView(input,
                    LinearLayout.LayoutParams(-1, AppUtils.dpToPx(50)).apply {
                            bottomMargin = AppUtils.dpToPx(24)
                        }
                    )

                dialog.actionContainer.addView(createActionRow(2131952045, "diaryAttributeCreateAndSelectTag", false) { createNewTag() }, LinearLayout.LayoutParams(-1, -2))
                // Returning here skips the list, the search rows and updateTitle.
                return
            }
            // Placeholder shown while no tag exists yet
            val wrap = LinearLayout(dialog.context).apply {
                orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
                setPadding(0, AppUtils.dpToPx(2), 0, 0)
                tag = "diaryAttributeTagsEmpty"
            }

            wrap.addView(FrameLayout(dialog.context).apply { addView(ImageView(context).apply { setImageResource(2131231113); setColorFilter(dialog.colors.defaultColor); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, FrameLayout.LayoutParams(AppUtils.dpToPx(28), AppUtils.dpToPx(28), Gravity.CENTER)) }, LinearLayout.LayoutParams(AppUtils.dpToPx(44), AppUtils.dpToPx(44)).apply { bottomMargin = AppUtils.dpToPx(16) })
            wrap.addView(dialog.createTitleView(activity.getString(2131952066), 18f).apply { typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); gravity = Gravity.CENTER; isAccessibilityHeading = true; minHeight = AppUtils.dpToPx(26) }, LinearLayout.LayoutParams(-1, -2))
            wrap.addView(dialog.createLabel(activity.getString(2131952065), dialog.colors.defaultColor, 13f).apply { setGravity(Gravity.CENTER); setLineSpacing(AppUtils.dpToPx(3).toFloat(), 1f) }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AppUtils.dpToPx(8); bottomMargin = AppUtils.dpToPx(25) })

            dialog.contentContainer.addView(wrap)
            // This button only switches to adding mode and re-renders, which lands in the form
            // branch above because items is still empty.
            dialog.actionContainer.addView(createActionRow(2131952047, "diaryAttributeCreateFirstTag", true) { isAddingTag = true; renderTagList() }, LinearLayout.LayoutParams(-1, -2))
            return
        }

        // optionContainer was detached by the earlier removeAllViews and is re-added first, so the
        // filtered rows added below come after it.
        optionContainer.removeAllViews()
        dialog.contentContainer.removeAllViews()
        dialog.contentContainer.addView(optionContainer)
        optionContainer.addView(dialog.createLabel(activity.getString(2131952062), dialog.colors.defaultColor, 11f))

        // Chips of the currently selected tags
        val chips = DiaryMetadataFlowLayout(dialog.context, null).apply { compact = true; horizontalSpacing = AppUtils.dpToPx(5); verticalSpacing = AppUtils.dpToPx(5) }
        // Chips follow selection order. Ids not found among items are skipped, and tapping a chip
        // deselects that tag and rebuilds the list.
        selectedValues.forEach { value ->
            items.find { it.uuid == value }?.let { tagLab ->
                val chip = LinearLayout(dialog.context).apply {
                    minimumHeight = AppUtils.dpToPx(44); gravity = Gravity.CENTER_VERTICAL; setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(4), AppUtils.dpToPx(10), AppUtils.dpToPx(4))
                    background = dialog.createButtonBackground(dialog.colors.cachedStyle, 9)
                    addView(dialog.createTitleView(tagLab.name, 12f), LinearLayout.LayoutParams(0, -2, 1f))
                    addView(ImageView(context).apply { setImageResource(2131231090); setColorFilter(dialog.colors.defaultColor) }, LinearLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18)).apply { marginStart = AppUtils.dpToPx(3) })
                    contentDescription = activity.getString(2131952057, tagLab.name); isFocusable = true; this.setOnClickListener { selectedValues.remove(value); renderTagList() }
                }
                chips.addView(chip)
            }
        }
        // With no chip the box shows a placeholder label instead of collapsing.
        if (chips.childCount == 0) chips.addView(dialog.createLabel(activity.getString(2131952054), dialog.colors.defaultColor, 11f).apply { minimumHeight = AppUtils.dpToPx(40); gravity = Gravity.CENTER_VERTICAL })

        // Before layout the container width is 0, so a screen-based width capped at 394dp is used
        // to measure the chips.
        val sw = dialog.contentContainer.width.takeIf { it > 0 } ?: minOf(a_2.b(60, activity.resources.displayMetrics.widthPixels), AppUtils.dpToPx(394))
        // Measured up front because the scroll box gets a fixed height from measuredHeight; an
        // unspecified height lets every chip row count.
        chips.measure(View.MeasureSpec.makeMeasureSpec(sw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // Chips scroll inside a box between 44dp and 88dp high
        val sc = ScrollView(dialog.context).apply { addView(chips) }
        optionContainer.addView(sc, LinearLayout.LayoutParams(-1, minOf(maxOf(chips.measuredHeight, AppUtils.dpToPx(44)), AppUtils.dpToPx(88))).apply { topMargin = AppUtils.dpToPx(4); bottomMargin = AppUtils.dpToPx(8) })

        // Divider line
        optionContainer.addView(View(dialog.context).apply { setBackgroundColor(dialog.colors.dividerColor) }, LinearLayout.LayoutParams(-1, AppUtils.dpToPx(1)))

        // Trimmed once and reused for filtering, the headers, the empty message and the create
        // row: " work " matches both "Work" and "Homework".
        val query = searchQuery.trim()
        optionContainer.addView(dialog.createLabel(activity.getString(if (query.isEmpty()) 2131952043 else 2131952059), dialog.colors.defaultColor, 11f).apply { setPadding(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(5)) })

        // Tags matching the search query
        val filtered = items.filter { it.name.contains(query, ignoreCase = true) }
        // These rows go straight into contentContainer after optionContainer. The checkbox inside
        // each row only displays state; the row's click listener and checkable delegate carry the
        // interaction.
        filtered.forEach { tagLab ->
            dialog.contentContainer.addView(LinearLayout(dialog.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(AppUtils.dpToPx(9), AppUtils.dpToPx(9), AppUtils.dpToPx(9), AppUtils.dpToPx(9))
                minimumHeight = AppUtils.dpToPx(49)
                isFocusable = true
                tag = "diaryAttributeOption.${tagLab.uuid}"
                addView(ImageView(dialog.context).apply { setImageResource(2131231112); setColorFilter(dialog.colors.defaultColor); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, LinearLayout.LayoutParams(AppUtils.dpToPx(17), AppUtils.dpToPx(17)).apply { marginEnd = AppUtils.dpToPx(10) })
                addView(dialog.createTitleView(tagLab.name), LinearLayout.LayoutParams(0, -2, 1f))
                addView(CheckBox(dialog.context).apply { isChecked = selectedValues.contains(tagLab.uuid); isClickable = false; isFocusable = false; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO; val mh = minHeight; buttonTintList = null; buttonDrawable = CheckBoxDrawable(dialog.accentColor, dialog.contrastColor, dialog.colors.defaultColor); minHeight = mh }, LinearLayout.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24)).apply { marginStart = AppUtils.dpToPx(10) })
                ViewCompat.setAccessibilityDelegate(this, CheckableAccessibilityDelegate(false, selectedValues.contains(tagLab.uuid)))
                contentDescription = tagLab.name; this.setOnClickListener { toggleSelection(tagLab.uuid) }
            }, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AppUtils.dpToPx(3) })
        }

        // The empty message differs: a generic string without a query, otherwise one that names
        // the query.
        if (filtered.isEmpty()) {
            val msg = if (query.isEmpty()) activity.getString(2131952054) else activity.getString(2131952053, query)
            dialog.contentContainer.addView(dialog.createLabel(msg, dialog.colors.defaultColor, 13f).apply { setPadding(AppUtils.dpToPx(9), AppUtils.dpToPx(16), AppUtils.dpToPx(9), AppUtils.dpToPx(16)) })
        }

        // Offer to create the searched tag when no tag has exactly that name
        if (query.isNotEmpty() && items.none { it.name.equals(query, ignoreCase = true) }) {
            dialog.contentContainer.addView(dialog.createTitleView(activity.getString(2131952046, query)).apply {
                minimumHeight = AppUtils.dpToPx(44); gravity = Gravity.CENTER_VERTICAL; isFocusable = true; tag = "diaryAttributeCreateTag"
                this.setOnClickListener {
                    // Same premium check as createNewTag, using the count of all tags, existing
                    // and new.
                    if (PremiumGate.checkPremiumLimit(activity, items.size)) {
                        // Next sort number is one past the highest: sort numbers 0 and 3 give 4,
                        // and no tags gives 0.
                        val sortNum = items.maxOfOrNull { it.sortNum }?.plus(1) ?: 0
                        val uuid = UUID.randomUUID().toString()
                        newItems.add(TagLab(null, query, sortNum, System.currentTimeMillis(), uuid, 1))
                        selectedValues.add(uuid)

                        // The query is reset and the list re-rendered before the search box is
                        // emptied and refocused.
                        searchQuery = ""; renderTagList(); tagInput?.setText(""); hideKeyboard(); tagInput?.requestFocus()
                    }
                }
            })
        }
        // For tags the title shows how many tags are selected.
        updateTitle()
    }

    /**
     * Builds a full-width tappable row on the theme's base color, using its day text color for the
     * label, icon and ripple; highlighted adds a leading icon. The label is hidden from
     * accessibility because the row carries the same text as its contentDescription.
     */
    fun createActionRow(textResId: Int, description: String, highlighted: Boolean, action: () -> Unit): LinearLayout {
        val theme = ThemeTransitionManager.currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()
        val bg = theme.baseColor
        val fg = theme.dayTextColor

        return LinearLayout(dialog.context).apply {
            tag = description; gravity = Gravity.CENTER; minimumHeight = AppUtils.dpToPx(48); setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(12), AppUtils.dpToPx(16), AppUtils.dpToPx(12))
            // The ripple is the text color at alpha 30 over a rounded base-colour background.
            background = RippleDrawable(ColorStateList.valueOf(ColorHelper.withAlpha(fg, 30)), dialog.createButtonBackground(bg, 13), null)
            isFocusable = true; contentDescription = activity.getString(textResId)
            if (highlighted) {
                addView(ImageView(context).apply { setImageResource(2131231111); setColorFilter(fg); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, LinearLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18)).apply { marginEnd = AppUtils.dpToPx(7) })
            }
            addView(dialog.createLabel(activity.getString(textResId), fg, 15f).apply { gravity = Gravity.CENTER; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, LinearLayout.LayoutParams(-2, -2))
            ViewCompat.setAccessibilityDelegate(this, RoleAccessibilityDelegate(8))
            this.setOnClickListener { action() }
        }
    }

    /**
     * Acts only in the form and only when not busy. Each failed check shows a warning and leaves
     * all state unchanged: a name of 44 characters passes, 45 is rejected, and any underscore is
     * refused.
     */
    fun createNewTag() {
        if (!isAddingTag || dialog.isBusy) return
        val name = newTagInput?.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) { ToastHelper.showWarn(f.k(2131952447), true); return }
        if (name.contains("_")) { ToastHelper.showWarn(f.k(2131952444), true); return }
        if (name.length > 44) { ToastHelper.showWarn(f.k(2131952448), true); return }

        // Premium limit check on the current tag count
        val totalTags = existingItems.size + newItems.size
        if (!PremiumGate.checkPremiumLimit(activity, totalTags)) return

        // Computed over both lists, so a second tag created before saving gets the next number.
        val sortNum = (existingItems + newItems).maxOfOrNull { it.sortNum }?.plus(1) ?: 0
        val uuid = UUID.randomUUID().toString()
        // The new tag is selected at once but lives only in newItems until commitSelection saves
        // it.
        newItems.add(TagLab(null, name, sortNum, System.currentTimeMillis(), uuid, 1)); selectedValues.add(uuid)

        // isAddingTag is reset before renderTagList, so the list is drawn instead of the form.
        hideKeyboard(); isAddingTag = false; renderTagList()
    }

    /**
     * Clears focus from the new-tag field, then asks the input method to hide using the dialog
     * window's token; with no window the token is null.
     */
    fun hideKeyboard() {
        newTagInput?.clearFocus()
        val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(dialog.window?.decorView?.windowToken, 0)
    }

    /**
     * Rebuilds the mood or weather grid from optionsSource into contentContainer, registers each
     * cell in optionViews and ends with a selection repaint.
     */
    fun buildMoodOptions() {
        dialog.contentContainer.removeAllViews()
        optionViews.clear()
        // Widest column count whose cells stay at least 54dp wide
        val columnCount = listOf(4, 3, 2).firstOrNull { (availableWidth - AppUtils.dpToPx(8) * (it - 1)) / it >= AppUtils.dpToPx(54) } ?: 2
        // Worked case: if dpToPx(8) is 8 and dpToPx(54) is 54, a width of 240 fits 4 columns,
        // since (240 - 24) / 4 = 54. A width of 0 fails every test and gets 2 columns.
        val originalItemWidth = a_2.b(8, (availableWidth - AppUtils.dpToPx(8) * (columnCount - 1)) / columnCount)
        // Kept at 1 px or more so the EXACTLY measure spec below never gets zero or a negative
        // width.
        val bubbleWidth = originalItemWidth.coerceAtLeast(1)

        // Throwaway title view sized like a cell, used only to measure option names.
        val pad = dialog.createTitleView("", 12f)
        pad.gravity = Gravity.CENTER
        pad.layoutParams = LinearLayout.LayoutParams(bubbleWidth, -2)

        // measure text height
        val maxTextHeight = optionsSource.maxOfOrNull { option ->
            pad.text = option.name
            // Each name is measured wrapped to bubbleWidth with unbounded height; the tallest
            // result sets the shared cell height.
            pad.measure(View.MeasureSpec.makeMeasureSpec(bubbleWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); pad.measuredHeight
        } ?: 0

        // Cells are at least 82dp high and grow with the tallest label, so every cell in the grid
        // has the same height.
        val bubbleHeight = maxOf(AppUtils.dpToPx(82), AppUtils.dpToPx(11) + I_2.g(8, I_2.g(28, AppUtils.dpToPx(18))) + maxTextHeight)

        // Ten options in 4 columns give rows of 4, 4 and 2. The last row's two empty slots get
        // plain Views so the real cells keep the same weighted width.
        optionsSource.chunked(columnCount).forEachIndexed { rowIndex, rowOptions ->
            dialog.contentContainer.addView(LinearLayout(dialog.context).apply {
                for (columnIndex in 0 until columnCount) {
                    val option = rowOptions.getOrNull(columnIndex)
                    val cell = if (option == null) {
                        View(dialog.context)
                    } else {
                        FrameLayout(dialog.context).apply {
                            isFocusable = true; contentDescription = option.name; tag = "diaryAttributeOption.${option.id}"
                            addView(LinearLayout(context).apply {
                                orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(18), AppUtils.dpToPx(4), AppUtils.dpToPx(11))
                                addView(FrameLayout(context).apply {
                                    // Only moods carry a face color; the face image sits under the
                                    // icon layer in the same frame.
                                    option.faceColor?.let { addView(ImageView(context).apply { MoodBitmapRenderer.bindFace(this, it, "file:///android_asset/mood/line/line_mood_fill_face.png") }, FrameLayout.LayoutParams(-1, -1)) }
                                    addView(ImageView(context).apply {
                                        Glide.with(this).load(option.image).into(this)
                                        // Weather icons are tinted with the secondary text color;
                                        // mood images keep their own colors.
                                        if (!isMoodField) setColorFilter(dialog.colors.secondaryColors)
                                    }, FrameLayout.LayoutParams(-1, -1))
                                }, LinearLayout.LayoutParams(AppUtils.dpToPx(28), AppUtils.dpToPx(28)))
                                addView(dialog.createTitleView(option.name, 12f).apply { gravity = Gravity.CENTER }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AppUtils.dpToPx(8) })
                            }, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER))
                            addView(ImageView(context).apply {
                                // refreshSelectionStates finds this check badge by the tag "mark".
                                tag = "mark"; setImageResource(2131231138)
                                setColorFilter(dialog.contrastColor)
                                background = dialog.createButtonBackground(dialog.accentColor, 8)
                                setPadding(AppUtils.dpToPx(1), AppUtils.dpToPx(1), AppUtils.dpToPx(1), AppUtils.dpToPx(1))
                            }, FrameLayout.LayoutParams(AppUtils.dpToPx(15), AppUtils.dpToPx(15), Gravity.TOP or Gravity.END).apply { topMargin = AppUtils.dpToPx(5); marginEnd = AppUtils.dpToPx(5) })
                            setOnClickListener { toggleSelection(option.id) }
                            optionViews[option.id] = this
                        }
                    }
                    // Width 0 with weight 1 splits the row evenly; the 8dp gap goes only between
                    // cells.
                    addView(cell, LinearLayout.LayoutParams(0, bubbleHeight, 1f).apply { if (columnIndex > 0) marginStart = AppUtils.dpToPx(8) })
                }
            }, LinearLayout.LayoutParams(-1, -2).apply { if (rowIndex > 0) topMargin = AppUtils.dpToPx(8) })
        }
        // Cells are built without selection styling, so this paints their borders and marks.
        refreshSelectionStates()
    }

    /**
     * Repaints each grid cell: accent border and visible mark when selected, divider border and
     * hidden mark otherwise, over a fixed dark fill when the dialog dims its background. The
     * checkable delegate is replaced so accessibility reports the new state.
     */
    fun refreshSelectionStates() {
        optionViews.forEach { (id, view) ->
            val selected = selectedValues.contains(id)
            view.background = DiaryAttributeDialog.createRoundedDrawable(if (dialog.dimBackground) Color.parseColor("#323234") else dialog.colors.backgroundColor, 12, if (selected) dialog.accentColor else dialog.colors.dividerColor)
            view.findViewWithTag<View>("mark").visibility = if (selected) View.VISIBLE else View.INVISIBLE
            ViewCompat.setAccessibilityDelegate(view, CheckableAccessibilityDelegate(true, selected))
        }
        updateTitle()
    }

    /**
     * Tags show the count of selected ids. Other fields show the name of the first option, in
     * optionsSource order, that is selected, or a fallback string when none matches, including
     * when the stored id is not in the source.
     */
    fun updateTitle() {
        val summary = if (isTagsField) activity.getString(2131952061, selectedValues.size)
                      else optionsSource.firstOrNull { selectedValues.contains(it.id) }?.name?.let { activity.getString(2131952234, it) } ?: activity.getString(2131952054)
        dialog.titleView.text = summary
    }

    /**
     * Joins the sheet: close commits the selection (PanelAction 0), back leaves the new-tag form
     * (PanelAction 3), "clear" empties the selection (PanelClickListener 0) and dismissing cancels
     * the panel's scope. The mood and weather grid is built once the content has a width; tags get a
     * search box and are loaded from the database first.
     */
    init {
        dialog.closeAction = PanelAction(this, 0)
        dialog.backAction = PanelAction(this, 3)
        dialog.clearButton.setOnClickListener(PanelClickListener(this, 0))
        dialog.setOnDismissListener(app.dialog.DismissHandler(6, this))
        if (isTagsField) {
            // The search clear button starts GONE and is handed to the text watcher together with
            // the panel.
            val clear = FrameLayout(dialog.context).apply {
                visibility = View.GONE
                addView(ImageView(context).apply { setImageResource(2131231090); setColorFilter(dialog.colors.defaultColor) }, FrameLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18), Gravity.CENTER))
                setOnClickListener(PanelClickListener(this@StylePanel, 1))
            }
            val input = EditText(dialog.context).apply {
                tag = "diaryAttributeTagSearch"
                setSingleLine()
                setTextColor(dialog.colors.secondaryColors)
                addTextChangedListener(com.lp.diary.time.lock.feature.dialog.EditTextWatcher(this@StylePanel, 1, clear))
            }
            tagInput = input
            dialog.extraContainer.addView(LinearLayout(dialog.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(input, LinearLayout.LayoutParams(0, -2, 1f))
                addView(clear, LinearLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36)))
            }, LinearLayout.LayoutParams(-1, -2))
            // Launched in the panel's own scope, so cancelling that scope stops the load.
            coroutineScope.launch(block = LoadStyleListCoroutine(this, null))
        } else {
            dialog.contentContainer.addOnLayoutChangeListener(app.notebook.filter.LayoutChangeHandler(9, this))
            // The title is set now so it shows the current choice before the grid is built.
            updateTitle()
        }
    }

    /** Leaving the new-tag form (back arrow): the keyboard goes before the list is shown again. */
    fun finishAddingTag() = hideKeyboard()
}
