/*
 * Listens to the rich editor's content events on behalf of the editor media presenter. A long
 * press on a sound clip opens an action sheet. Each change of content length updates the word
 * count and the view model, then triggers a draft save. Media removal, touches and selection
 * changes are ignored.
 */
package app.diary.sync

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.TaskDispatcher
import app.teltador.DispatchingAction
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import layout.PreferenceFactory
import richeditor.ContentChangeListener

internal class RichEditBridge(
    private val presenter: EditorMediaPresenter,
    private val activity: AppCompatActivity,
) : ContentChangeListener {
    override fun onSoundLongClick(
        view: RichSoundLayoutView,
        isExist: Boolean,
        path: String?
    ) {
        // Both actions are built up front, but each runs only when its sheet entry is chosen.
        val previewAction = TaskDispatcher(22, view)
        val playAction = DispatchingAction(path, 3, activity)
        val actions = buildList<DialogAction> {
            add(
                DialogAction(
                    activity.getString(R.string.to_play_dialog_repeat_play),
                    R.drawable.dialog_btn_play,
                    run = { playAction() }
                )
            )
            // Preview is offered only when isExist is true, while play is always the first entry.
            if (isExist) {
                add(
                    DialogAction(
                        activity.getString(R.string.to_play_dialog_preview),
                        R.drawable.dialog_btn_preview,
                        run = { previewAction() }
                    )
                )
            }
        }
        AppDialogs.showActionSheet(activity, actions, view, width = 170, focusable = true)
    }

    override fun onMediaRemoved(path: String?) = Unit

    override fun onContentLengthChanged(length: Int) {
        presenter.tagLayout.updateWordCount(length)
        presenter.owner?.invoke(length)
        // A LiveData value may only be set directly on the main thread, so other threads use
        // postValue, which delivers it later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            presenter.viewModel.contentLength.value = length
        } else {
            presenter.viewModel.contentLength.postValue(length)
        }
        PreferenceFactory.log(Thread.currentThread().name, ":字符长度发生变化了，触发一次自动保存草稿", "SaveTaskQueueManager")
        // This runs on every length change, so each typed character triggers a draft save.
        presenter.dataPresenter.saveDraft(false)
    }

    override fun onEditorTouch(view: View?, event: MotionEvent?) = Unit

    override fun onSelectionChanged(start: Int, end: Int) = Unit
}
