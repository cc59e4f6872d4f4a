/*
 * Scrolling form that builds a Notebook from a name, a CoverStyle and a BookFile. Each is seeded
 * first from saved state, then from the book, then from defaults. Every cover change goes through
 * the coverOptions setter, which flags pendingPreview. runPendingActions then redraws the preview
 * and rebuilds the option chips to mark the new choice. save checks the name, then uploads the
 * record in the view's scope before calling onSave. Detaching from the window dismisses any open
 * option dialog and cancels that scope.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.work.impl.model.l_2
import app.notebook.SyncRecordUploader
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.CoverRenderer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import notebook.BookFile
import notebook.CoverStyle
import notebook.Notebook
import org.json.JSONObject

/**
 * Creates a notebook ([book] null) or edits one: its name, its cover (colorway, imprint, ink, coin,
 * coin colour, stitch colour, imprint year, shown in a live preview) and its page options. Save
 * stores the notebook and hands it to [onSave]; [onClose] leaves without saving. [state] is what
 * NotebookActivity saved for a recreated editor (NAME, COLORWAY, … SCROLL).
 */
class NotebookEditorView(
    val activity: NotebookActivity,
    val book: Notebook?,
    val renderer: CoverRenderer,
    val strings: l_2,
    private val onClose: () -> Unit,
    state: Bundle?,
    private val onSave: (Notebook) -> Unit,
) : FrameLayout(activity) {
    /**
     * Coroutines live only while the view is attached, since onDetachedFromWindow cancels this
     * scope and stops a save in flight.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val theme = ShelfColors(isDarkMode(activity))
    val textColor: Int = theme.textColor
    /** The option dialog open over the editor, if any. */
    var dialog: android.app.Dialog? = null

    /**
     * Seeded from restored state, then the book's cover, then a default style. The setter flags
     * pendingPreview so the next runPendingActions redraws.
     */
    var coverOptions: CoverStyle = restoreCover(state) ?: book?.cover ?: CoverStyle()
        set(value) {
            field = value
            pendingPreview = true
        }
    /**
     * PAGES holds JSON text, and parsePages fills any missing keys from BookFile defaults.
     */
    var pageOptions: BookFile = state?.getString("PAGES")?.let { parsePages(JSONObject(it)) } ?: book?.pageOptions ?: BookFile()
    /**
     * getInt already gives 0 for a missing key, so the fallback only covers a null state.
     */
    var tab: Int = state?.getInt("TAB") ?: 0
    /**
     * -1 when there is no state or no EXPANDED key.
     */
    var expandedTab: Int = state?.getInt("EXPANDED", -1) ?: -1
    /** Set once the user picks an ink, so later colorway changes keep it. */
    var inkSelected: Boolean = state?.getBoolean("INK_SELECTED") ?: (book != null)
    /**
     * Like inkSelected, these start true for an existing book and false for a new one unless the
     * saved state says otherwise.
     */
    var stitchSelected: Boolean = state?.getBoolean("STITCH_SELECTED") ?: (book != null)
    var coinColorSelected: Boolean = state?.getBoolean("COIN_COLOR_SELECTED") ?: (book != null)
    /**
     * Starts true so the first runPendingActions in init draws the preview.
     */
    private var pendingPreview = true
    /**
     * Set from the start of a save until its coroutine ends, so repeated taps on done start only
     * one save.
     */
    private var saving = false

    val scrollView = ScrollView(activity)
    val content = LinearLayout(activity)
    val coverPreview = ImageView(activity)
    val nameInput = EditText(activity)
    val optionRows = LinearLayout(activity)

    init {
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        val padding = dp(22)
        content.setPadding(padding, dp(16), padding, dp(32))
        scrollView.addView(content, LayoutParams(-1, -2))
        addView(scrollView, LayoutParams(-1, -1))

        val bar = FrameLayout(activity)
        // Back leaves through onClose without saving, while done runs save.
        bar.addView(ActionButton(activity, "back", strings.A("close"), dark = theme.dark, click = onClose),
            LayoutParams(dp(48), dp(48), Gravity.START))
        bar.addView(ActionButton(activity, "check", strings.A("done"), dark = theme.dark, click = { save() }),
            LayoutParams(dp(48), dp(48), Gravity.END))
        content.addView(bar, LinearLayout.LayoutParams(-1, dp(56)))

        coverPreview.scaleType = ImageView.ScaleType.FIT_CENTER
        coverPreview.contentDescription = strings.A("cover")
        // 180 dp wide, the same width updateCoverImage renders at.
        content.addView(coverPreview, LinearLayout.LayoutParams(dp(180), dp(240)))

        // Restored text wins over the book's name, and a new notebook starts empty.
        nameInput.setText(state?.getString("NAME") ?: book?.name ?: "")
        nameInput.hint = strings.A("notebookName")
        nameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        nameInput.setSingleLine(true)
        nameInput.setTextColor(textColor)
        content.addView(nameInput, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(16) })

        optionRows.orientation = LinearLayout.VERTICAL
        content.addView(optionRows, LinearLayout.LayoutParams(-1, -2))
        // refreshCards builds the chips first. runPendingActions then draws the preview and, since
        // rows now exist, rebuilds the chips once more.
        refreshCards()
        runPendingActions()
        // Posted so the scroll applies after the first layout, when the content has its height.
        state?.getInt("SCROLL")?.let { scrollY -> scrollView.post { scrollView.scrollTo(0, scrollY) } }
    }

    /** Rebuilds the option rows from the style catalog, marking the current choices. */
    fun refreshCards() {
        // Clears the rows first, so each call replaces them rather than appending.
        optionRows.removeAllViews()
        // Colorway, ink and coin colour use ActionClickListener with kinds 0, 2 and 1, while
        // imprint and stitch colour are handled inline.
        addOptionRow("colorway", catalogIds("colors"), coverOptions.colorway) { id -> ActionClickListener(0, this, id) }
        addOptionRow("imprint", catalogIds("imprints"), coverOptions.imprint) { id ->
            View.OnClickListener { coverOptions = coverOptions.copy(imprint = id); runPendingActions() }
        }
        addOptionRow("ink", catalogIds("inks"), coverOptions.ink) { id -> ActionClickListener(2, this, id) }
        // The coin colour choices come from the catalog's eventLog slot.
        addOptionRow("coinColor", catalogIds("eventLog"), coverOptions.coinColor) { id -> ActionClickListener(1, this, id) }
        addOptionRow("stitchColor", catalogIds("stitchColors"), coverOptions.stitchColor) { id ->
            View.OnClickListener {
                // Marks the stitch colour as chosen by the user before the style changes.
                stitchSelected = true
                coverOptions = coverOptions.copy(stitchColor = id)
                runPendingActions()
            }
        }
    }

    /** Applies what the last choices changed: the cover preview and the marked options. */
    fun runPendingActions() {
        if (!pendingPreview) return
        // Cleared before the work. refreshCards does not touch the flag, so each change redraws
        // once.
        pendingPreview = false
        updateCoverImage()
        // Skipped until rows exist, so this only rebuilds chips that were built earlier.
        if (optionRows.childCount > 0) refreshCards()
    }

    fun updateCoverImage() {
        val widthPx = dp(180)
        try {
            coverPreview.setImageDrawable(
                CoverRenderer.createCoverDrawable(renderer, resources, coverOptions, pageOptions.paperColor, widthPx)
            )
        } catch (e: Exception) {
            // An unknown style id in old settings leaves the previous preview in place.
            e.printStackTrace()
        }
    }

    fun hideKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(nameInput.windowToken, 0)
        // Focus is dropped as well, so the name field no longer holds the cursor.
        nameInput.clearFocus()
    }

    fun makeRoundedBackground(fillColor: Int, radiusDp: Float, strokeColor: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(fillColor)
            cornerRadius = radiusDp * resources.displayMetrics.density
            // The 1 dp stroke outlines the chip whether or not it is selected.
            setStroke(dp(1), strokeColor)
        }

    /** Saves the notebook (a new one gets a fresh id and goes to the end of the shelf) and reports it to onSave. */
    fun save() {
        if (saving) return
        val name = nameInput.text.toString().trim()
        // A blank or all-space name shows an error on the field and returns before saving is set,
        // so done can be tapped again.
        if (name.isEmpty()) {
            nameInput.error = strings.A("notebookNameRequired")
            return
        }
        saving = true
        hideKeyboard()
        // An existing book keeps its id and order, and a new one gets a random UUID.
        val saved = Notebook(
            book?.id ?: UUID.randomUUID().toString(),
            name,
            book?.order ?: Int.MAX_VALUE,
            coverOptions,
            pageOptions,
        )
        // If the upload throws, onSave is skipped. finally still clears saving, so a later tap can
        // retry.
        scope.launch {
            try {
                SyncRecordUploader().invoke(saved)
                onSave(saved)
            } finally {
                saving = false
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Closes any option dialog and stops pending coroutines before the view leaves the window.
        dialog?.dismiss()
        scope.cancel()
        super.onDetachedFromWindow()
    }

    private fun addOptionRow(title: String, ids: List<String>, selected: String, listener: (String) -> View.OnClickListener) {
        // An empty catalog slot adds neither a title nor chips.
        if (ids.isEmpty()) return
        optionRows.addView(TextView(activity).apply {
            text = strings.A(title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(textColor)
        }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(18) })
        val row = LinearLayout(activity)
        for (id in ids) {
            row.addView(TextView(activity).apply {
                text = strings.A(id)
                gravity = Gravity.CENTER
                setTextColor(textColor)
                setPadding(dp(12), dp(8), dp(12), dp(8))
                isSelected = id == selected
                // The AND keeps iconTint's colour but caps its alpha at 0x22, so 0xFF3A3A3A
                // becomes 0x223A3A3A, a faint fill. Unselected chips have no fill and a light grey
                // border.
                background = makeRoundedBackground(
                    if (isSelected) theme.iconTint and 0x22FFFFFF else Color.TRANSPARENT,
                    11f,
                    if (isSelected) textColor else Color.LTGRAY,
                )
                setOnClickListener(listener(id))
            }, LinearLayout.LayoutParams(-2, -2).apply { rightMargin = dp(8) })
        }
        // The chips sit in one horizontal scroller with no scrollbar, so long catalogs scroll
        // sideways.
        val scroller = HorizontalScrollView(activity)
        scroller.isHorizontalScrollBarEnabled = false
        scroller.addView(row)
        optionRows.addView(scroller, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8) })
    }

    private fun catalogIds(slot: String): List<String> {
        val catalog = renderer.catalog
        // Any slot not named here reads catalog.eventLog, and a slot that is not a list gives no
        // ids.
        val list = when (slot) {
            "colors" -> catalog.colors
            "imprints" -> catalog.imprints
            "inks" -> catalog.inks
            "stitchColors" -> catalog.stitchColors
            else -> catalog.eventLog
        } as? List<*> ?: return emptyList()
        // Entries that are not JSON objects are skipped, as are those whose id is missing or
        // empty, since optString gives an empty string for a missing key.
        return list.mapNotNull { (it as? JSONObject)?.optString("id")?.takeIf { id -> id.isNotEmpty() } }
    }

    /**
     * Truncates to whole pixels, so 22 dp at density 2.625 is 57 px.
     */
    private fun dp(value: Number): Int = (value.toFloat() * resources.displayMetrics.density).toInt()

    companion object {
        // Dark when the night bits of the configuration's uiMode say night is on.
        fun isDarkMode(context: Context): Boolean =
            (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES

        /** The renderer an editor draws its covers with. */
        @JvmStatic
        fun zoomRendererOf(editor: NotebookEditorView): CoverRenderer = editor.renderer

        /** Shows [image]'s drawable whole inside the view, centred. */
        @JvmStatic
        fun scaleToFit(image: ImageView) {
            image.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // With no state, or state without COLORWAY, returns null so the book's cover or a default
        // is used. Otherwise each missing key keeps CoverStyle's default.
        private fun restoreCover(state: Bundle?): CoverStyle? {
            if (state == null || state.getString("COLORWAY") == null) return null
            val base = CoverStyle()
            return base.copy(
                colorway = state.getString("COLORWAY") ?: base.colorway,
                imprint = state.getString("IMPRINT") ?: base.imprint,
                ink = state.getString("INK") ?: base.ink,
                coin = state.getString("COIN") ?: base.coin,
                coinColor = state.getString("COIN_COLOR") ?: base.coinColor,
                stitchColor = state.getString("STITCH") ?: base.stitchColor,
                imprintYear = state.getInt("YEAR", base.imprintYear),
            )
        }

        // Each absent key takes BookFile's default. The exception is separateEntries, which
        // becomes null when it is absent or JSON null.
        private fun parsePages(json: JSONObject): BookFile {
            val base = BookFile()
            return BookFile(
                json.optBoolean("showDate", base.showDate),
                json.optBoolean("showTime", base.showTime),
                json.optBoolean("showWeather", base.showWeather),
                json.optBoolean("showMood", base.showMood),
                json.optString("paperColor", base.paperColor),
                if (json.has("separateEntries") && !json.isNull("separateEntries")) json.getBoolean("separateEntries") else null,
            )
        }
    }
}
