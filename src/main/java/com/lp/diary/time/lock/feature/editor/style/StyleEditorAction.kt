/*
 * Runs one panel action chosen by the kind number given at construction. Most actions change
 * LocationPickerPanel fields, switch its mode or request a location. Kinds 7 and 8 do the same
 * thing, and any kind not listed acts as a close button.
 */
package com.lp.diary.time.lock.feature.editor.style

class StyleEditorAction(
    private val owner: LocationPickerPanel,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val locationViewModel = owner.locationViewModel
                // Address resolution is retried only while one is pending and network availability
                // is exactly true; a null value counts as unavailable.
                if (locationViewModel.addressPending && locationViewModel.networkAvailable.value == true) {
                    locationViewModel.resolveAddress(
                        locationViewModel.lastLatitude,
                        locationViewModel.lastLongitude,
                        locationViewModel.addressPending,
                        owner.activity
                    )
                }
            }
            1 -> owner.requestLocation()
            2 -> {
                owner.useRawLabel = false
                owner.requestLocation()
            }
            // While a raw label is shown, this restores the raw candidates kept from an earlier
            // result and selects the first one; otherwise it requests a location again from the
            // device snapshot.
            3 -> if (owner.useRawLabel) {
                owner.candidates = owner.rawCandidates
                owner.currentLocation = owner.candidates.first()
                owner.useRawLabel = false
                owner.renderContent()
            } else {
                owner.requestLocation(useDeviceSnapshot = true)
            }
            4 -> owner.applyLocation(null, false)
            5 -> owner.changeMode(DiaryScreen.CURRENT)
            6 -> owner.changeMode(DiaryScreen.HISTORY)
            7, 8 -> owner.changeMode(DiaryScreen.MANUAL)
            9 -> {
                owner.startLoading()
                owner.renderContent()
            }
            10 -> {
                owner.searchQuery = ""
                owner.renderContent()
            }
            11 -> owner.changeMode(DiaryScreen.MANUAL, editing = true)
            12 -> owner.requestLocation(useCurrent = true)
            13 -> if (owner.mode == DiaryScreen.HOME) owner.dialog.dismiss() else owner.goBack()
            else -> if (!owner.dialog.busy) {
                if (owner.mode == DiaryScreen.CHOICES) owner.goBack() else owner.dialog.dismiss()
            }
        }
        return Unit
    }
}
