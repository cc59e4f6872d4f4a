package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot

// The place panel's background steps, each run from the panel's lifecycle scope.

/** Resolves [location] and hands it to the editor; with [confirm] the panel closes afterwards. */
internal suspend fun applySelectedLocation(panel: LocationPickerPanel, location: LocationSelection?, confirm: Boolean) =
    LocateAndShowContinuation(location, confirm, panel).invoke()

/** Looks up the place typed as [text] and applies it. */
internal suspend fun applyAddressText(panel: LocationPickerPanel, text: String) =
    SearchLocationLambda(text, panel).invoke()

/** Deletes the saved place [placeUuid] and returns the panel to its history. */
internal suspend fun deleteSavedPlace(panel: LocationPickerPanel, placeUuid: String) =
    SyncAllJob(panel, placeUuid).run()

/**
 * Saves [newName] for [target] (a rename when [editing]), at [snapshot]; without a snapshot the
 * place is saved with no position.
 */
internal suspend fun savePlaceName(
    panel: LocationPickerPanel,
    snapshot: LocationSnapshot?,
    editing: Boolean,
    newName: String,
    previousName: String,
    target: LocationSelection?,
) = ResolveLocationJob(panel, snapshot ?: LocationSnapshot(), editing, newName, previousName, target).run()

/** Keeps the panel's saved places in step with the place catalog. */
internal suspend fun loadSavedPlaces(panel: LocationPickerPanel) =
    CollectLocationsJob(panel).run()
