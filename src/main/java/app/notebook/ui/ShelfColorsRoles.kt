package app.notebook.ui

import android.graphics.Color

/** The names the notebook dialogs use for the shelf colours: the card background is the shelf's. */
val ShelfColors.backgroundColor: Int get() = background

/** Whether the shelf colours are the dark set. */
val ShelfColors.isDark: Boolean get() = dark

/** The fill of an unselected chip on the dark palette: a step lighter than the dark background. */
val ShelfColors.selectionColor: Int get() = if (dark) Color.rgb(58, 56, 52) else Color.rgb(222, 222, 216)
