/*
 * Deletes a place on the IO dispatcher, then drops it from the view model and the panel. It
 * unwinds navigation to the nearest HISTORY screen, schedules a cloud sync when enabled, and
 * restarts loading. Errors show a message, cancellation propagates, and busy state and buttons are
 * reset in finally.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.util.Log
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncAllJob(
    private val controller: LocationPickerPanel,
    private val placeUuid: String
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                SelectPlaceJob(placeUuid).run()
            }
            // The shown location result is cleared only when it refers to the deleted place.
            if (controller.host.locationViewModel.locationResult.value?.placeUuid == placeUuid) {
                controller.host.locationViewModel.resolveLocation(null)
            }
            controller.removeDeletedPlaces(setOf(placeUuid))
            controller.dialog.setBusy(false)
            // Pops states until the top one is HISTORY; goBack then returns to it, and if none
            // remains the panel switches to HISTORY directly.
            while (controller.stateStack.isNotEmpty() && controller.stateStack.last().mode != DiaryScreen.HISTORY) {
                controller.stateStack.removeAt(controller.stateStack.lastIndex)
            }
            if (controller.stateStack.isNotEmpty()) {
                controller.goBack()
            } else {
                controller.mode = DiaryScreen.HISTORY
                controller.renderContent()
            }
            controller.selectedPlace = null
            // Start a full cloud sync when syncing is available
            if (CloudSyncScheduler.isSyncEnabled()) {
                Log.i(
                    "CloudDrive",
                    Thread.currentThread().name + ":\ud83d\udcde [\u4efb\u52a1\u8c03\u5ea6] syncAll() \u88ab\u8c03\u7528"
                )
                CloudSyncScheduler.scheduleSync(0, arrayOf<String>(), "")
            }
            // Loading restarts last, after the deleted place has already been removed from the
            // panel's own data.
            controller.startLoading()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            controller.dialog.setBusy(false)
            controller.showError()
        } finally {
            controller.dialog.setBusy(false)
            controller.updateButtons()
        }
    }
}
