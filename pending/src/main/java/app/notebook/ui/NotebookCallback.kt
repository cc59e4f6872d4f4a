package app.notebook.ui

import android.graphics.PointF
import kotlinx.coroutines.launch
import notebook.NotebookReadingPreferences

/**
 * Dispatches one callback by callbackType. Each case casts value to its own expected type, so a
 * mismatched value throws ClassCastException.
 */
internal class NotebookCallback(
    private val target: BookReaderView,
    private val callbackType: Int
) : (Any?) -> Any {

    override operator fun invoke(value: Any?): Any {
        return when (callbackType) {
            0 -> {
                target.startPageJob(value as Int)
                Unit
            }

            1 -> {
                target.showStorageError(value as Throwable)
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

            // Handle menu commands by key.
            4 -> {
                // Cleared for every key, before dispatch.
                target.infoDialog = null

                when (val key = value as String) {
                    "contents" -> target.showContents()
                    "readingSettings" -> {
                        val settingsDialog = target.scrollState
                        // A new dialog is built only when none exists or it is not showing.
                        // Callbacks 5 and 6 receive its preferences and errors.
                        if (settingsDialog == null || !settingsDialog.isShowing) {
                            target.setMediaPlaybackActive(false)
                            val preferences = target.layoutState
                            target.scrollState = ReadingSettingsDialog(
                                target.activity,
                                preferences,
                                target.edgeStyleStart,
                                target.loader,
                                target.scope,
                                NotebookCallback(target, 5),
                                NotebookCallback(target, 6)
                            ).also {
                                it.setOnDismissListener(DismissListener(target, 1))
                                it.show()
                            }
                        }
                    }
                    "quickAddEntries" -> target.openBook(MenuAction(target, 15))
                    "write" -> target.openBook(MenuAction(target, 16))
                    "manageEntries" -> target.openBook(MenuAction(target, 14))
                    "editEntry" -> target.showEntryList()
                    "notebookSettings" -> target.layoutPolicy(target.book, target.coverShown)
                    "deleteNotebook" -> target.bitmapCache?.invoke(target.book)
                    else -> target.scope.launch { ExportRunner(target, key).invoke(this) }
                }
                Unit
            }

            5 -> {
                val updatedPreferences = value as NotebookReadingPreferences
                // Updates arriving during a drag are dropped, not deferred.
                if (!target.isDragging) {
                    // Decide layout invalidation from the old value before replacing it.
                    val fontScaleUnchanged =
                        target.layoutState.clampedFontScale() ==
                            updatedPreferences.clampedFontScale()

                    target.layoutState = updatedPreferences
                    target.cleanupHelper.applyOptions(
                        updatedPreferences.reading,
                        (target.loader.b as PageLayoutOptions).enabled
                    )

                    // A changed font scale needs a full reload; otherwise a relayout is enough.
                    if (!fontScaleUnchanged) target.restartLoad()
                    else target.scheduleLayout()
                }
                Unit
            }

            // Errors are only shown while the activity is still alive.
            else -> {
                val error = value as Throwable
                if (!target.activity.isFinishing && !target.activity.isDestroyed) {
                    target.showStorageError(error)
                }
                Unit
            }
        }
    }
}
