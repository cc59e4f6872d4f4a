/*
 * Resolves a typed place name through the repository on the IO dispatcher, then routes the panel
 * by the result. Candidate matches are shown as choices. An unchanged query in match mode only
 * navigates back. An unrenamed result that is not the target place is saved directly. Otherwise
 * the rename is spread across the panel and view model, a cloud sync is scheduled after a rename,
 * and the panel either dismisses (MANUAL) or goes back and redraws. Failures show an error, and
 * finally resets busy state and buttons.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.util.Log
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResolveLocationJob(
    private val controller: LocationPickerPanel,
    private val snapshot: LocationSnapshot,
    private val allowMatch: Boolean,
    private val searchQuery: String,
    private val targetQuery: String,
    private val targetPlace: LocationSelection?
) {
    suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                locator.ServiceLocator.locationRepository().resolveByName(
                    snapshot = snapshot,
                    allowMatch = allowMatch,
                    targetPlaceUuid = targetPlace?.placeUuid,
                    searchQuery = searchQuery,
                    targetQuery = targetQuery
                )
            }
            // Busy is cleared before branching so the choices or next screen are usable; finally
            // repeats it for the error path.
            controller.dialog.setBusy(false)
            if (result.matches.isNotEmpty()) {
                controller.showChoices(result.matches, snapshot)
                return
            }
            val resolved = result.selection
            val targetUuid = targetPlace?.placeUuid
            // An identical trimmed query means nothing was renamed. Current and editing location
            // are replaced only when the current UUID equals the target's, and, when both UUIDs
            // are null, the objects are also equal.
            if (allowMatch && searchQuery.trim() == targetQuery.trim()) {
                val alreadyCurrent = controller.currentLocation?.placeUuid != targetPlace?.placeUuid
                    || (controller.currentLocation?.placeUuid == null && controller.currentLocation != targetPlace)
                controller.goBack()
                if (!alreadyCurrent) {
                    controller.currentLocation = resolved
                    controller.editingLocation = resolved
                }
                controller.renderContent()
                return
            }
            // Saved as a new pick when nothing was renamed and the result is not the target, for
            // example when allowMatch is false, the target has no UUID, or the resolved UUID
            // differs.
            if (!result.renamed && (!allowMatch || targetUuid == null || resolved?.placeUuid != targetUuid)) {
                controller.saveLocation(resolved, true)
                return
            }
            if (resolved != null) {
                controller.renamePlaceEverywhere(resolved)
            }
            // Same test as above: the current location is the target by UUID, or by equality when
            // both UUIDs are null; only then are the panel and view model updated.
            val preservedCurrent = controller.currentLocation?.placeUuid == targetPlace?.placeUuid
                && (controller.currentLocation?.placeUuid != null || controller.currentLocation == targetPlace)
            if (preservedCurrent) {
                controller.currentLocation = resolved
                controller.host.locationViewModel.resolveLocation(resolved, controller.addressStatus)
                controller.editingLocation = controller.currentLocation
            }
            if (result.renamed) {
                // Start a full cloud sync when syncing is available
                if (CloudSyncScheduler.isSyncEnabled()) {
                    Log.i(
                        "CloudDrive",
                        Thread.currentThread().name + ":\ud83d\udcde [\u4efb\u52a1\u8c03\u5ea6] syncAll() \u88ab\u8c03\u7528"
                    )
                    CloudSyncScheduler.scheduleSync(0, arrayOf<String>(), "")
                }
            }
            when {
                controller.mode == DiaryScreen.MANUAL -> controller.dialog.dismiss()
                else -> {
                    controller.goBack()
                    // Reassigned after goBack so whatever state goBack restores still carries the
                    // resolved place.
                    if (preservedCurrent) {
                        controller.currentLocation = resolved
                    }
                    // If the renamed place no longer matches the active history filter, the filter
                    // becomes the trimmed submitted name and the list limit returns to 20.
                    if (resolved != null && controller.mode == DiaryScreen.HISTORY && controller.searchQuery.isNotBlank()
                        && !controller.matchesQuery(NamedPlace(resolved.placeUuid.orEmpty(), resolved.name, resolved.position), controller.searchQuery)
                    ) {
                        controller.searchQuery = searchQuery.trim()
                        controller.historyLimit = 20
                    }
                    controller.renderContent()
                }
            }
        } catch (e: CancellationException) {
            // Rethrown before the Exception catch so that coroutine cancellation is not shown as
            // an error.
            throw e
        } catch (e: Exception) {
            controller.showError()
        } finally {
            controller.dialog.setBusy(false)
            controller.updateButtons()
        }
    }
}
