/*
 * Locates the picker's location off the main thread, then either offers several matches or applies
 * the single result and closes or redraws the picker. The busy state is cleared on every path that
 * does not end in cancellation.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationSelection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class LocateAndShowContinuation(
    private val location: LocationSelection?,
    private val showDialog: Boolean,
    private val owner: LocationPickerPanel,
) {
    suspend operator fun invoke() {
        try {
            // On the current screen a fresh synced snapshot is preferred, with the selection's own
            // snapshot as the fallback; other modes ask the panel.
            val snapshot = if (owner.mode == DiaryScreen.CURRENT) {
                owner.locationViewModel.sync.getFreshSnapshot() ?: location?.snapshot
            } else {
                owner.resolveSnapshot()
            }

            // The repository transaction runs on the IO dispatcher, and the code after it
            // continues on the caller's context.
            val result = withContext(Dispatchers.IO) {
                LocateLocationLambda(
                    location = location,
                    snapshot = snapshot,
                    owner = owner,
                ).invoke()
            }
            // Several matches let the user choose, so nothing is stored and the method returns
            // early.
            if (result.matches.isNotEmpty()) {
                owner.dialog.setBusy(busy = false)
                owner.showChoices(result.matches, snapshot)
                return
            }
            // The sync layer is told about the result before the panel's current and editing
            // selections are replaced.
            owner.locationViewModel.sync.resolveLocation(
                location = result.selection,
                addressStatus = owner.addressStatus,
                nameEdited = owner.nameEdited,
            )
            owner.currentLocation = result.selection
            owner.editingLocation = result.selection
            owner.dialog.setBusy(busy = false)
            // When the dialog was opened for this call it is closed; otherwise the panel redraws
            // with the new location.
            if (showDialog) {
                owner.dialog.dismiss()
            } else {
                owner.renderContent()
            }
        } catch (failure: CancellationException) {
            throw failure
        } catch (_: Exception) {
            owner.dialog.setBusy(busy = false)
            owner.showFormError()
        }
    }
}
