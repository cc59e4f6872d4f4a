package app.diary.sync

import android.view.MotionEvent
import android.view.View
import app.diary.sync.DiaryDraftSaver as AttachmentHandler
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import com.tencent.mm.opensdk.modelbiz.a_2
import richeditor.ContentChangeListener
import java.io.File

/**
 * Shared listener whose behaviour depends on [kind]; [target] is the object the chosen behaviour works on.
 */
class CallbackHub(
    val kind: Int,
    val target: Any
) : ContentChangeListener {
    override fun onContentLengthChanged(length: Int) {
    }

    /**
     * Kinds 0, 1 and 2 ignore selection changes. Any other kind casts target to InputToolBar and
     * throws if it is anything else.
     */
    override fun onSelectionChanged(start: Int, end: Int) {
        when (kind) {
            0, 1, 2 -> {
            }
            else -> error("kind $kind: no call site builds it, see CallbackHubUnreached.kt")
        }
    }

    override fun onEditorTouch(v: View?, event: MotionEvent?) {
        when (kind) {
            0 -> {
            }
            1, 2 -> error("kind $kind: no call site builds it, see CallbackHubUnreached.kt")
            else -> {
            }
        }
    }

    override fun onSoundLongClick(richSoundLayoutView: RichSoundLayoutView, active: Boolean, value: String?) {
    }

    override fun onMediaRemoved(p: String?) {
        when (kind) {
            // A null path makes the File constructor throw.
            0 -> (target as AttachmentHandler).handleFile(File(p))
        }
    }
}

// A medium removed from the editor: its file is deleted when the diary is saved.
private fun AttachmentHandler.handleFile(file: File) {
    deletedFiles.add(file)
}
