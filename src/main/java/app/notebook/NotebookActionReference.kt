/*
 * A no-argument function object that holds one of two deferred calls, picked by the constructor
 * that built it. Kind 0 renders a notebook dialog for the quick-add activity. Kind 1 asks the
 * editor whether it can accept the selection's media count and audio flag.
 */
package app.notebook

import app.teltador.ChannelMediaSelection
import app.notebook.ui.NotebookDialog
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

/**
 * The constructor is private, so kind always arrives with the matching target and argument types
 * that invoke casts to.
 */
class NotebookActionReference private constructor(
    private val kind: Int,
    private val target: Any,
    private val argument: Any
) : () -> Any {
    constructor(dialog: NotebookDialog, activity: NotebookQuickAddActivity) : this(0, dialog, activity)

    constructor(activity: DiaryEditorActivity, selection: ChannelMediaSelection) : this(1, activity, selection)

    override operator fun invoke(): Any =
        if (kind == 0) {
            NotebookQuickAddActivity.render(
                target as NotebookDialog,
                argument as NotebookQuickAddActivity
            )
        } else {
            (target as DiaryEditorActivity).canAcceptSystemMedia(
                (argument as ChannelMediaSelection).media.size,
                argument.isAudio
            )
        }
}
