/*
 * Mirrors the repository's location catalog flow into the panel: each emission replaces the place
 * list and the per-UUID stats and clears the loading and failure flags. Every exit path redraws
 * only when the dialog is showing in HISTORY mode. Cancellation and non-Exception throwables are
 * rethrown after loading is cleared, while ordinary exceptions are absorbed and recorded in
 * failed.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationRepository
import java.util.concurrent.CancellationException

/**
 * Keeps the panel's places and their use counts in step with the catalog, and redraws only while the dialog shows
 * HISTORY.
 */
internal class CollectLocationsJob(private val controller: LocationPickerPanel) {
    suspend fun run() {
        try {
            locator.ServiceLocator.locationRepository().observeCatalog().collect { history ->
                controller.allPlaces = history.map { it.place }
                // associateBy keeps the last entry for a repeated placeUuid, so the stats hold one
                // entry per UUID.
                controller.placeStats = history.associateBy { it.place.placeUuid }
                controller.loading = false
                controller.failed = false
                if (controller.dialog.isShowing && controller.mode == DiaryScreen.HISTORY) {
                    controller.renderContent()
                }
            }
        } catch (e: CancellationException) {
            // This catch must precede the Exception catch because CancellationException is itself
            // an Exception and would otherwise be swallowed as a failure.
            controller.loading = false
            if (controller.dialog.isShowing && controller.mode == DiaryScreen.HISTORY) {
                controller.renderContent()
            }
            throw e
        } catch (_: Exception) {
            controller.failed = true
            controller.loading = false
            if (controller.dialog.isShowing && controller.mode == DiaryScreen.HISTORY) {
                controller.renderContent()
            }
        } catch (e: Throwable) {
            controller.loading = false
            if (controller.dialog.isShowing && controller.mode == DiaryScreen.HISTORY) {
                controller.renderContent()
            }
            throw e
        }
    }
}
