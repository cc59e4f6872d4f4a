package com.lp.diary.time.lock.feature.toolbar

import android.widget.EditText

/** A text selection in one of the editor's text boxes: [start] to [end] in [editText]. */
data class SelectionSnapshot(val editText: EditText, val start: Int, val end: Int)
