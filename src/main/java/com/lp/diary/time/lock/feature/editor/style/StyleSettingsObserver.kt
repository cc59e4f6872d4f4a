/*
 * Routes LiveData updates to a LocationPickerPanel, and event decides how the value is read: 0 and
 * 1 treat it as a Boolean, and any other event treats it as a LocationSelection. Event 0 performs
 * the panel's first load once, copying the view model's selection and address status, and then
 * renders. Event 1 renders again only before that load has happened. Other events replace the
 * selection and the matching stateStack entries, but only while the panel is loaded, not renaming,
 * and currentLocation equals editingLocation.
 */
package com.lp.diary.time.lock.feature.editor.style

import androidx.lifecycle.Observer
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection

class StyleSettingsObserver(
    val owner: LocationPickerPanel,
    val event: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (event) {
            0 -> {
                if (value as Boolean && !owner.loaded) {
                    owner.loaded = true
                    val viewModel = owner.locationViewModel
                    (viewModel.scopedLauncher.stateModel.value as LocationSelection?).let {
                        owner.currentLocation = it
                        owner.editingLocation = it
                    }
                    owner.addressStatus = viewModel.scopedLauncher.addressStatusLiveData.value ?: DeviceLocationProvider.AddressStatus.UNAVAILABLE
                    owner.startLoading()
                    // An embedded panel whose current location isUnnamedFix switches to MANUAL
                    // mode and returns without calling renderContent.
                    if (owner.embedded && LocationPickerPanel.isUnnamedFix(owner.currentLocation)) {
                        owner.embedded = false
                        owner.changeMode(DiaryScreen.MANUAL)
                        return
                    }
                }
                owner.renderContent()
            }
            1 -> {
                value as Boolean
                if (!owner.loaded) {
                    owner.renderContent()
                }
            }
            else -> {
                val selection = value as LocationSelection?
                if (owner.loaded && owner.mode != DiaryScreen.RENAME && owner.currentLocation == owner.editingLocation) {
                    // The old location is captured before reassigning, so stack entries that point
                    // at it can still be found and updated.
                    val previous = owner.editingLocation
                    owner.currentLocation = selection
                    owner.editingLocation = selection
                    for (index in owner.stateStack.indices) {
                        if (owner.stateStack[index].location == previous) {
                            owner.stateStack[index] = owner.stateStack[index].copy(location = selection)
                        }
                    }
                    if (owner.dialog.isShowing && owner.mode == DiaryScreen.HOME) {
                        owner.renderContent()
                    }
                }
            }
        }
    }
}
