package richeditor

import android.view.MotionEvent
import android.view.View
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView

/**
 * Listener of the rich editor (HyperTextEditorView.listeners): told when the content length or
 * the selection changes, when the editor is touched, when a sound item is long-pressed, and when
 * an image, sound or video item is removed (with the path of its file).
 */
interface ContentChangeListener {
    fun onContentLengthChanged(length: Int)

    fun onSelectionChanged(start: Int, end: Int)

    fun onEditorTouch(v: View?, event: MotionEvent?)

    fun onSoundLongClick(view: RichSoundLayoutView, isExist: Boolean, path: String?)

    fun onMediaRemoved(path: String?)
}
