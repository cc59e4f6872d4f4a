package app.notebook.ui

import android.content.Context
import android.widget.ScrollView

/** Scrolls the empty-shelf message when it is taller than the screen. */
class EmptyShelfScrollView(context: Context) : ScrollView(context)
