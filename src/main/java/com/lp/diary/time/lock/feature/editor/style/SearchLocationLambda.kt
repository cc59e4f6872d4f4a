/*
 * Finds a saved location by name off the main thread and applies it to the picker, or shows a form
 * error.
 */
package com.lp.diary.time.lock.feature.editor.style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class SearchLocationLambda(
    private val name: String,
    private val owner: LocationPickerPanel,
) {
    suspend operator fun invoke() {
        try {
            // A missing name surfaces here as an exception from FindLocationByNameLambda and goes
            // to the generic handler.
            val selection = withContext(Dispatchers.IO) {
                FindLocationByNameLambda(
                    name = name,
                ).invoke()
            }
            owner.dialog.setBusy(busy = false)
            // The busy state is cleared first, then the found selection is applied with
            // confirmation.
            owner.applyLocation(location = selection, confirm = true)
        } catch (failure: CancellationException) {
            throw failure
        } catch (_: Exception) {
            owner.dialog.setBusy(busy = false)
            LocationPickerPanel.showFormError(owner)
        }
    }
}
