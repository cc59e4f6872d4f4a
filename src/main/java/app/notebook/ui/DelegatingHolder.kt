/*
 * Holds one action as a zero-argument function whose invoke casts target, view and owner to the
 * types its kind expects and acts on them, so a wrong pairing fails with a ClassCastException at
 * call time. The secondary constructor builds kind 2 and passes its width addend through
 * notificationId. Both notification kinds post only when the task's status or whole percent
 * changed since its last post, tracked in one shared map guarded by a lock and keyed weakly by
 * task.
 */
package app.notebook.ui

import android.app.NotificationManager
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import com.lp.diary.time.lock.feature.notebook.NotebookPDFWorker
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.notebook.NotebookVideoWorker
import kotlin.math.min
import app.notebook.NotificationRegistry
import app.notebook.PdfExportNotifier

// Dispatches on kind: 0 swatch selection, 1 PDF export notification, 2 dialog height fit, else video export notification.
internal class DelegatingHolder(
    val notificationId: Int,
    val kind: Int,
    val target: Any?,
    val view: Any,
    val owner: Any
) : () -> Unit {

    /**
     * Here notificationId is no notification id but pixels added to the dialog's measuring width.
     */
    constructor(
        dialog: NotebookDialog,
        notificationId: Int,
        scroll: ScrollView,
        activity: NotebookQuickAddActivity
    ) : this(notificationId, 2, dialog, scroll, activity)

    override fun invoke() {
        when (kind) {
            0 -> {
                val editor = owner as NotebookEditorView
                val cover = editor.coverOptions
                // For kind 0, notificationId picks the colour compared with view: 0 compares the
                // colorway, 2 the ink, and any other value the coin colour.
                val selected = view == when (notificationId) {
                    COLOR_KIND_COVER -> cover.colorway
                    COLOR_KIND_SPINE -> cover.ink
                    else -> cover.coinColor
                }
                val it = target as FrameLayout
                it.isSelected = selected
                // Only children 0 and 2 follow the selection; child 1 stays as it is.
                it.getChildAt(0).visibility = if (it.isSelected) View.VISIBLE else View.INVISIBLE
                it.getChildAt(2).visibility = if (it.isSelected) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                val manager = view as NotificationManager
                val worker = owner as NotebookPDFWorker
                val task = target as PdfExportTask
                // The check also records the posted state, so a second call at the same status and
                // percent posts nothing.
                if (task.shouldNotify()) {
                    // A SecurityException from notify is dropped, so the export carries on without
                    // its notification.
                    try {
                        manager.notify(
                            notificationId,
                            PdfExportNotifier.buildNotification(worker.applicationContext, task)
                        )
                    } catch (ignored: SecurityException) {
                    }
                }
            }
            2 -> {
                val dialog = target as NotebookDialog
                val container = dialog.messageContainer
                val scroll = view as ScrollView
                val activity = owner as NotebookQuickAddActivity
                (container.parent as View).run {
                    // An exact width with an unspecified height makes scroll.measuredHeight its
                    // full content height, not a clipped one.
                    measure(
                        View.MeasureSpec.makeMeasureSpec(
                            dialog.dp(38) + notificationId,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    // The parent's height minus the scroll's is the fixed height around the
                    // scroll.
                    val chrome = measuredHeight - scroll.measuredHeight
                    val visibleFrame = Rect().also {
                        activity.window.decorView.getWindowVisibleDisplayFrame(it)
                    }
                    // A visible frame of zero height falls back to the whole display height.
                    val usable = (if (visibleFrame.height() > 0) {
                        visibleFrame.height()
                    } else {
                        activity.resources.displayMetrics.heightPixels
                    }) - dialog.dp(28)
                    // With usable 1700, chrome 400 and a scroll measuring 2000, the scroll gets
                    // 1300; a scroll shorter than the room keeps its own height, and chrome above
                    // usable leaves 1.
                    scroll.layoutParams.height =
                        min(scroll.measuredHeight, maxOf(1, usable - chrome))
                }
            }
            else -> {
                val manager = view as NotificationManager
                val worker = owner as NotebookVideoWorker
                val task = target as VideoExportTask
                if (task.shouldNotify()) {
                    try {
                        manager.notify(
                            notificationId,
                            NotificationRegistry.buildExportNotification(worker.applicationContext, task)
                        )
                    } catch (_: SecurityException) {
                    }
                }
            }
        }
    }

    companion object {
        const val COLOR_KIND_COVER = 0
        const val COLOR_KIND_SPINE = 2
    }
}

/** The status and whole percent last posted as a notification, per export task. */
private val lastNotified = java.util.WeakHashMap<Any, Pair<Any, Int>>()

/** True when the status or the whole percent changed since the last notification of this task. */
private fun notifyChanged(task: Any, status: Any, progress: Double): Boolean = synchronized(lastNotified) {
    // The percent is truncated, so progress 0.4299 and 0.425 both give 42 and count as no change.
    val current = Pair(status, (progress * 100).toInt())
    // Pairs compare by equals, so an equal status at the same percent counts as unchanged.
    if (lastNotified[task] == current) return false
    lastNotified[task] = current
    true
}

/**
 * The extension lets the PDF path share the change tracking.
 */
internal fun PdfExportTask.shouldNotify(): Boolean = notifyChanged(this, status, progress)

internal fun VideoExportTask.shouldNotify(): Boolean = notifyChanged(this, status, progress)
