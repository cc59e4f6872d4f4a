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

/** The video timeline's length in seconds. */
val notebook.VideoTimeline.duration: Double get() = totalSeconds

/** How long each page stays before it turns: the last page's share of the timeline's end. */
val notebook.NotebookVideoOptions.pauseSeconds: Double get() = clampedPageSeconds

val notebook.Notebook.title: String get() = name

fun dev.obtafen.ui.NotebookVideoActionButton.setActionIcon(icon: android.graphics.drawable.Drawable?) {
    actionIcon = icon
}
