package app.notebook.ui

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.dialog2.TaskDispatcher
import app.ui.clicks.ClickDispatcher
import kotlinx.coroutines.CoroutineScope
import androidx.work.impl.model.l_2
import kotlinx.coroutines.launch
import notebook.NotebookReadingOptions
import notebook.NotebookReadingPreferences

/**
 * The notebook reader's reading settings: text size and the auto page-turn interval, with a
 * reset of the text size. Every change is saved through [source] on [scope] and then handed to
 * [onChanged]; a failed save goes to [onError].
 */
class ReadingSettingsDialog(
    val activity: Activity,
    initial: NotebookReadingPreferences,
    val source: render.PageSource,
    val strings: l_2,
    val scope: CoroutineScope,
    val onChanged: (Any?) -> Any?,
    val onError: (Any?) -> Any?,
) : Dialog(activity) {
    @JvmField var preferences: NotebookReadingPreferences = initial

    /** The same preferences under the name the reset action uses. */
    var settings: NotebookReadingPreferences
        get() = preferences
        set(value) { preferences = value }

    /** Set while the dialog moves its own seek bars, so those moves are not taken as edits. */
    @JvmField var isUpdating = false

    private val fontLabel = TextView(activity)
    private val fontBar = SeekBar(activity)
    private val intervalLabel = TextView(activity)
    private val intervalBar = SeekBar(activity)

    init {
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        column.setPadding(pad, pad, pad, pad)
        column.addView(fontLabel)
        fontBar.max = NotebookReadingOptions.speedOptions.size - 1
        fontBar.setOnSeekBarChangeListener(SeekBarChangeListener(this, ValueChangeHandler(this, 1)))
        column.addView(fontBar)
        val reset = Button(activity)
        reset.text = strings.A("reset")
        reset.setOnClickListener(ClickDispatcher(11, this))
        column.addView(reset)
        column.addView(intervalLabel)
        // Steps of 0.5 s from 0.5 s to 30 s.
        intervalBar.max = 59
        intervalBar.setOnSeekBarChangeListener(SeekBarChangeListener(this, ValueChangeHandler(this, 0)))
        column.addView(intervalBar)
        val close = Button(activity)
        close.text = strings.A("close")
        close.setOnClickListener { TaskDispatcher(11, this).invoke() }
        column.addView(close)
        setContentView(column)
        refreshViews()
    }

    /** Shows the current preferences on the labels and seek bars. */
    fun refreshViews() {
        isUpdating = true
        try {
            val scale = preferences.clampedFontScale
            val steps = NotebookReadingOptions.speedOptions
            fontBar.progress = steps.indices.minByOrNull { Math.abs(steps[it] - scale) } ?: 0
            fontLabel.text = strings.A("fontSize") + "  " + Math.round(scale * 100) + "%"
            val interval = preferences.reading.clampedPageInterval
            intervalBar.progress = (Math.round(interval * 2) - 1).toInt().coerceIn(0, intervalBar.max)
            intervalLabel.text = strings.A("pageInterval") + "  " + interval + " s"
        } finally {
            isUpdating = false
        }
    }

    fun updateViews() = refreshViews()

    /** Saves the preferences and hands them to the reader. */
    fun notifyChanged() {
        val current = preferences
        scope.launch {
            try {
                source.saveLayoutState(current)
                onChanged(current)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    fun startPreviewLoad() = notifyChanged()
}
