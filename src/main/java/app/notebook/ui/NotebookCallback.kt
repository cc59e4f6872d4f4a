/*
 * Routes callbacks from the reader's menus, settings dialog and storage layer back to a reader
 * view, choosing the behaviour by an integer kind fixed at construction. Kind 4 handles menu keys,
 * kind 5 applies new reading preferences, and kinds 1 and above 5 show errors. Kinds 0, 2 and 3
 * throw IllegalStateException. Every handled kind returns Unit.
 */
package app.notebook.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import notebook.NotebookReadingPreferences

internal class NotebookCallback(
    private val target: BookReaderView,
    private val callbackType: Int
) : (Any?) -> Any {

    override operator fun invoke(value: Any?): Any {
        return when (callbackType) {
            0, 2, 3 -> error("kinds 0, 2 and 3: no call site builds them, see NotebookCallbackUnreached.kt")

            1 -> {
                // Unlike the kinds above 5, this shows the error without checking whether the
                // activity is finishing.
                target.showStorageError(value as Throwable)
                Unit
            }

            // Handle menu commands by key.
            4 -> {
                // The options sheet reference is cleared before any command runs, whichever key
                // was chosen.
                target.optionsSheet = null

                when (val key = value as String) {
                    "contents" -> target.showContents()
                    "readingSettings" -> {
                        val settingsDialog = target.settingsDialog
                        // A second settings dialog is never opened while one is already showing.
                        if (settingsDialog == null || !settingsDialog.isShowing) {
                            target.setMediaPlaybackActive(false)
                            val preferences = target.readingPreferences
                            // Kinds 5 and 6 are passed in so that preference changes and errors
                            // from the dialog come back through this same class.
                            target.settingsDialog = ReadingSettingsDialog(
                                target.activity,
                                preferences,
                                target.edgeStyleStart,
                                target.loader,
                                target.scope,
                                NotebookCallback(target, 5),
                                NotebookCallback(target, 6)
                            ).also {
                                it.setOnDismissListener(DismissListener(Ref.BooleanRef(), 3, target))
                                it.show()
                            }
                        }
                    }
                    "quickAddEntries" -> target.pageSource.createEntry.invoke(target.book)
                    "write" -> target.onWriteRequested()
                    "manageEntries" -> target.pageSource.manageEntries.invoke(target.book)
                    "editEntry" -> target.editCurrentEntry()
                    "notebookSettings" -> target.fallbackDrawable()
                    "deleteNotebook" -> target.clickFallback?.invoke(target.book)
                    else -> target.scope.launch { ExportRunner(target, key).invoke(this) }
                }
                Unit
            }

            5 -> {
                val updatedPreferences = value as NotebookReadingPreferences
                // Preference updates that arrive while the user is dragging are dropped, not
                // queued.
                if (!target.isDragging) {
                    // Decide layout invalidation from the old value before replacing it.
                    val fontScaleUnchanged =
                        target.readingPreferences.clampedFontScale ==
                            updatedPreferences.clampedFontScale

                    target.readingPreferences = updatedPreferences
                    target.loadHost.applyOptions(
                        updatedPreferences.reading,
                        (target.loader.b as PageLayoutOptions).enabled
                    )

                    // A font scale change forces a full reload; any other change only needs a new
                    // layout pass.
                    if (!fontScaleUnchanged) target.restartLoad()
                    else target.requestLayout()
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
