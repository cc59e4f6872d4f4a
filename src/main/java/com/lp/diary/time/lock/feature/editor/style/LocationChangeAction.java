/*
 * Deferred action that updates a location picker panel with one selection. With id 0 it makes the
 * selection current and redraws the panel; with any other id it opens either manual entry, for a
 * selection isUnnamedFix accepts, or renaming, seeded with the selection's label.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.location.LocationSelection;

public final class LocationChangeAction implements Function0<Unit> {

    public final int id;

    public final LocationPickerPanel panel;

    public final LocationSelection selection;

    public LocationChangeAction(LocationPickerPanel locationPickerPanel, LocationSelection locationSelection, int i) {
        this.id = i;
        this.panel = locationPickerPanel;
        this.selection = locationSelection;
    }

    @Override
    public final Unit invoke() {
        switch (this.id) {
            case 0:
                Unit unit = Unit.INSTANCE;
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) this.panel;
                // Storing the selection before renderContent lets the redraw show it.
                locationPickerPanel.currentLocation = (LocationSelection) this.selection;
                locationPickerPanel.renderContent();
                return unit;
            default:
                LocationSelection locationSelection = (LocationSelection) this.selection;
                LocationPickerPanel locationPickerPanel2 = (LocationPickerPanel) this.panel;
                Unit unit2 = Unit.INSTANCE;
                // Such selections go straight to manual mode and leave the rename fields
                // untouched.
                if (LocationPickerPanel.isUnnamedFix(locationSelection)) {
                    LocationPickerPanel.changeMode(locationPickerPanel2, DiaryScreen.MANUAL, null, 2);
                    return unit2;
                }
                locationPickerPanel2.renameTarget = locationSelection;
                String placeLabel = locationPickerPanel2.placeLabel(locationSelection);
                // The input and the draft both start from the same label, so the two hold equal
                // text until one is edited.
                locationPickerPanel2.nameInput = placeLabel;
                locationPickerPanel2.renameDraft = placeLabel;
                locationPickerPanel2.locationViewModel.getScopedLauncher().reset();
                LocationPickerPanel.changeMode(locationPickerPanel2, DiaryScreen.RENAME, null, 6);
                return unit2;
        }
    }
}
