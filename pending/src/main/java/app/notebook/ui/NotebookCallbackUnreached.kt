package app.notebook.ui

import android.graphics.PointF

// NotebookCallback's kinds 0 (start a page job), 2 (a tap toggles the playback of the entry under
// it) and 3 (an entry's playback completed): no call site builds them (the reader's page view
// reports taps and playback to its own members), and they name startPageJob, cleanupHelper,
// EntryPlaybackController, lastEntryId, jumpToTargetEntry, isCoverTransitioning and
// scheduleRender, which exist nowhere. Lines moved verbatim; the hub's branch fails naming this
// file.
private class NotebookCallbackUnreached(private val target: BookReaderView) {
    fun invoke(callbackType: Int, value: Any?): Any {
        return when (callbackType) {
            0 -> {
                target.startPageJob(value as Int)
                Unit
            }

            // Toggle playback of the entry under the touched point; returns whether an entry was hit.
            2 -> {
                val point = value as PointF
                val helper = target.cleanupHelper
                var handled = false
                if (helper.playbackEnabled && helper.hasLayout && !helper.isLocked) {
                    // Where bounds overlap, the first entry in list order wins.
                    val touched = helper.entries.firstOrNull {
                        helper.layout.boundsOf(it).contains(point.x, point.y)
                    }
                    if (touched != null) {
                        // Checked before stop(). Tapping the playing entry only stops it, while
                        // tapping another entry switches playback to it.
                        val alreadyActive = helper.activeKey == EntryPlaybackController.keyOf(touched)
                        helper.stop()
                        if (!alreadyActive) {
                            helper.start(touched, false)
                        }
                        handled = true
                    }
                }
                handled
            }

            3 -> {
                val completedEntryId = value as String

                target.lastEntryId = completedEntryId
                target.setMediaPlaybackActive(false)

                // When no jump to the target entry happens, reload (unless the cover is
                // transitioning) and render.
                if (!target.jumpToTargetEntry(false)) {
                    if (!target.isCoverTransitioning) target.restartLoad()
                    target.scheduleRender()
                }
                Unit
            }
            else -> Unit
        }
    }
}
