package app.notebook.ui

import app.dialog.StatelessActionDispatcher
import app.dialog.SwitchLambda
import dev.obtafen.ui.A5PaperStyle
import localization.LocalizationConfig
import notebook.LayoutSettings

/**
 * Only title and callbacks are configurable; spacing, page model, enabled flag, page factory and
 * paper style are the same for every instance.
 */
class PageLayoutOptions(
    val title: String,
    val renderer: Function2<*, *, *> = SwitchLambda(3),
    val headerFactory: Function1<*, *>? = null,
    val autoFit: Boolean? = null,
    val footerFactory: Function1<*, *>? = null,
    val tapHandler: Function3<*, *, *, *>? = null,
    val dropHandler: Function1<*, *>? = null,
    /** Runs before an export with (activity, continue-callback); the export waits for the callback. */
    val beforeExport: ((Any?, Any?) -> Any?)? = null,
) : LocalizationConfig {
    val gridSpacing: Float = 30f
    val pageModel: LayoutSettings = LayoutSettings()
    val enabled: Boolean = true
    val pageFactory: Function1<*, *> = StatelessActionDispatcher(24)
    val paperStyle: A5PaperStyle = A5PaperStyle.BLANK

    /** The language tag the notebook texts and dates use. */
    override val locale: String get() = title
    /** Resolves each text by (key, text); the label resolver may replace the text. */
    @Suppress("UNCHECKED_CAST")
    override val transform: (Any?, Any?) -> Any? get() = renderer as (Any?, Any?) -> Any?
    val languageTag: String get() = title
    val darkMode: Boolean get() = autoFit == true

    /** Checks a new notebook first with (activity, open, cancel); it may offer the upgrade instead of opening. */
    @Suppress("UNCHECKED_CAST")
    val newNotebookGate: ((Any?, Any?, Any?) -> Any?)? get() = tapHandler as ((Any?, Any?, Any?) -> Any?)?
}
