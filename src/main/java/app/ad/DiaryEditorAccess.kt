package app.ad

import android.content.Context
import app.databinding.ActivityDiaryEditorBinding
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity

/**
 * The editor's view binding under the name the editor tasks in this package use.
 */
val DiaryEditorActivity.binder: ActivityDiaryEditorBinding
    get() = this.binding

/** The editor activity as the context its presenters are built with. */
fun DiaryEditorActivity.getContext2(): Context = this
