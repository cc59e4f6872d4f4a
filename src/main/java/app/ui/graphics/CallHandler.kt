/*
 * Holds four untyped slots and a released flag that callers fill for different roles: RenderLayer
 * keeps referenced layers in it, the Fragment constructor sets it up to show a queue of tips one
 * at a time, and test uses it as a RichNodeFilter that collects existing image and video files
 * referenced by markup nodes. Each role reads the slots with casts, so they must hold that role's
 * types before its methods run.
 */
package app.ui.graphics

import android.app.Activity
import androidx.fragment.app.Fragment
import app.tips.TipsListener
import app.tips.TipsTarget
import app.media.list.MediaListItem as Attachment
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.data.MediaType
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.ns.yc.yccustomtextlib.edit.parser.RichNodeType
import org.jsoup.nodes.Element as MarkupNode
import media.MediaNames
import app.common2.RichNodeFilter
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import java.util.NoSuchElementException
import java.util.UUID
import kotlin.jvm.internal.Ref

class CallHandler() : RichNodeFilter {
    var owner: Any? = null
    var context: Any? = null
    var target: Any? = null
    var state: Any? = null
    var released = false

    /**
     * Tips role: owner is the fragment whose activity shows the tips, context is the queue of
     * TipsTarget still to show and state is the TipsListener told about each one.
     */
    constructor(fragment: Fragment?) : this() {
        owner = fragment
        context = LinkedList<TipsTarget?>()
    }

    /** Tips role: true while a sequence of tips is being shown. */
    var active = false

    /**
     * Tips role: shows the next queued tip over its view; when the queue is empty (or there is no
     * activity to show it in) the sequence ends and [active] is cleared.
     */
    fun showNext() {
        @Suppress("UNCHECKED_CAST")
        val queue = context as LinkedList<TipsTarget?>
        val activity = (owner as Fragment?)?.activity
        val next = queue.poll()
        if (next == null || activity == null) {
            active = false
            return
        }
        // showNext is passed as the callback, so the next tip is shown only when TipsOverlay runs
        // it.
        TipsOverlay.show(activity, next, state as TipsListener?) { showNext() }
    }

    /**
     * For IMG or VIDEO nodes, looks up the media name, and when a file of that name exists in the
     * editor's media directory, sets found and adds an Attachment with its absolute path and a
     * fresh random id. Returns released for IMG, for VIDEO and after any exception, but false for
     * every other node type.
     */
    override fun test(node: MarkupNode, richNodeType: RichNodeType): Boolean {
        val result = released
        @Suppress("UNCHECKED_CAST")
        val attachments = target as ArrayList<Any?>
        val found = state as Ref.BooleanRef
        val editor = context as RichTextEditorView
        val diary = owner as Diary
        try {
            var file: File? = null
            if (richNodeType == RichNodeType.IMG) {
                val mediaName = MediaNames.imageName(node)
                if (mediaName != null) {
                    diary.uuid
                    val getter = editor.outInfoGetter
                    if (getter != null) {
                        // No file is attached when outInfoGetter is null or the file does not
                        // exist.
                        val candidate = File(getter.mediaDirectory(), mediaName)
                        if (candidate.exists()) {
                            file = candidate
                        }
                    }
                    if (file != null) {
                        found.element = true
                        attachments.add(
                            Attachment(
                                MediaType.IMG,
                                file.absolutePath,
                                mediaName,
                                UUID.randomUUID().toString()
                            )
                        )
                    }
                }
                // An image node returns released whether or not a file was found.
                return result
            }
            if (richNodeType != RichNodeType.VIDEO) {
                return false
            }
            val mediaName = MediaNames.videoName(node)
            if (mediaName != null) {
                diary.uuid
                val getter = editor.outInfoGetter
                if (getter != null) {
                    val candidate = File(getter.mediaDirectory(), mediaName)
                    if (candidate.exists()) {
                        file = candidate
                    }
                }
                if (file != null) {
                    found.element = true
                    attachments.add(
                        Attachment(
                            MediaType.VIDEO,
                            file.absolutePath,
                            mediaName,
                            UUID.randomUUID().toString()
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
        // Reached for videos and after an exception, which the empty catch discards.
        return result
    }


}
