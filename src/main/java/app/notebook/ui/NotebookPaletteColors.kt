package app.notebook.ui

/*
 * The names the notebook screens read from [NotebookPalette], mapped onto its colours.
 */

val NotebookPalette.textColor: Int get() = textPrimary
val NotebookPalette.secondaryTextColor: Int get() = textSecondary
val NotebookPalette.dividerColor: Int get() = divider
val NotebookPalette.selectionColor: Int get() = highlight
val NotebookPalette.accentColor: Int get() = accent
val NotebookPalette.backgroundColor: Int get() = background
val NotebookPalette.cardColor: Int get() = card
/** Dark mode fills primary buttons with the light text colour. */
val NotebookPalette.iconColor: Int get() = textPrimary
/** Text and icons drawn over a primary fill: the background colour in dark mode, white in light mode. */
val NotebookPalette.overlayColor: Int get() = if (dark) background else -1
val NotebookPalette.switchTrackOn: Int get() = accent
val NotebookPalette.switchTrackOff: Int get() = divider
val NotebookPalette.progressColor: Int get() = accent
val NotebookPalette.selectedBackground: Int get() = highlight
