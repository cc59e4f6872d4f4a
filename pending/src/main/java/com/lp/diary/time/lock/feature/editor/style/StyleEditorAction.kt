package com.lp.diary.time.lock.feature.editor.style

/**
 * One action class for the location panel. The kind value selects what it does, and it always
 * returns Unit.
 */
class StyleEditorAction(
    private val owner: LocationPickerPanel,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val locationViewModel = owner.host.locationViewModel
                // The address is resolved only when one is pending and the network is known to be
                // up. A null LiveData value counts as unavailable.
                if (locationViewModel.addressPending && locationViewModel.networkAvailable.value == true) {
                    locationViewModel.resolveAddress(
                        locationViewModel.lastLatitude,
                        locationViewModel.lastLongitude,
                        locationViewModel.addressPending,
                        owner.activity
                    )
                }
            }
            1 -> LocationPickerPanel.requestLocation(owner, 3)
            2 -> {
                owner.useRawLabel = false
                LocationPickerPanel.requestLocation(owner, 3)
            }
            // Leaving raw-label mode restores rawCandidates. first() requires that list to be
            // non-empty.
            3 -> if (owner.useRawLabel) {
                owner.candidates = owner.rawCandidates
                owner.currentLocation = owner.candidates.first()
                owner.useRawLabel = false
                owner.renderContent()
            } else {
                LocationPickerPanel.requestLocation(owner, 1)
            }
            4 -> owner.saveLocation(null, false)
            5 -> LocationPickerPanel.changeMode(owner, DiaryScreen.CURRENT, null, 6)
            6 -> LocationPickerPanel.changeMode(owner, DiaryScreen.HISTORY, null, 6)
            // Kinds 7 and 8 both open MANUAL mode.
            7, 8 -> LocationPickerPanel.changeMode(owner, DiaryScreen.MANUAL, null, 6)
            9 -> {
                owner.startLoading()
                owner.renderContent()
            }
            10 -> {
                owner.searchQuery = ""
                owner.renderContent()
            }
            11 -> LocationPickerPanel.changeMode(owner, DiaryScreen.MANUAL, null, 2)
            12 -> LocationPickerPanel.requestLocation(owner, 2)
            // At HOME this closes the dialog. Anywhere else it steps back.
            13 -> if (owner.mode == DiaryScreen.HOME) owner.dialog.dismiss() else owner.goBack()
            else -> if (!owner.dialog.busy) {
                if (owner.mode == DiaryScreen.CHOICES) owner.goBack() else owner.dialog.dismiss()
            }
        }
        return Unit
    }
}
