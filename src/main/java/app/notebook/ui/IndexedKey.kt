/*
 * Identifies a notebook's rendered layout by its id, entry summaries, settings, paper colour,
 * style and an environment string. Keys match through data-class equality or, apart from
 * summaries, through matchesIgnoringSummaries.
 */
package app.notebook.ui

import dev.obtafen.ui.A5PaperStyle
import java.util.Locale
import java.util.TimeZone
import notebook.LayoutSettings
import notebook.NotebookEntrySummary

/**
 * Equality and hash cover all six properties. isComplete is true for an empty summary list.
 */
data class IndexedKey(
    val notebookID: String,
    val summaries: List<NotebookEntrySummary>,
    val settings: LayoutSettings,
    val paperColor: String,
    val style: A5PaperStyle,
    val environment: String,
) {
    /**
     * This constructor fills environment from the default locale tag and time-zone id, for example
     * "en-US|Europe/Berlin". Keys created under a different locale or zone are therefore not
     * equal.
     */
    constructor(
        notebookID: String,
        summaries: List<NotebookEntrySummary>,
        settings: LayoutSettings,
        paperColor: String,
        style: A5PaperStyle,
    ) : this(
        notebookID,
        summaries,
        settings,
        paperColor,
        style,
        Locale.getDefault().toLanguageTag() + "|" + TimeZone.getDefault().id,
    )

    /** True when every summary has a revision. */
    val isComplete: Boolean get() = summaries.isEmpty() || summaries.all { it.revision != null }

    /** Same as equality, ignoring summaries. */
    fun matchesIgnoringSummaries(other: IndexedKey): Boolean =
        this.notebookID == other.notebookID && this.settings == other.settings && this.paperColor == other.paperColor && this.style == other.style && this.environment == other.environment
}
