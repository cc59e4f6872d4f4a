/*
 * Action bound to one named place that acts on a location picker panel: ids 0 and 2 search the
 * place's identifier, id 1 makes the place the panel's selection and switches to the MORE mode,
 * and any other id clears the name-edited flag and then searches.
 */
package com.lp.diary.time.lock.feature.editor.style;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.location.NamedPlace;

public final class NamedPlaceAction implements Function0<Unit> {

    public final int id;

    public final LocationPickerPanel panel;

    public final NamedPlace place;

    public NamedPlaceAction(LocationPickerPanel locationPickerPanel, NamedPlace namedPlace, int i) {
        this.id = i;
        this.panel = locationPickerPanel;
        this.place = namedPlace;
    }

    @Override
    public final Unit invoke() {
        switch (this.id) {
            case 0:
                Object obj = this.panel;
                String str = this.place.placeUuid;
                ((LocationPickerPanel) obj).searchAddress(str);
                return Unit.INSTANCE;
            case 1:
                NamedPlace namedPlace = this.place;
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) this.panel;
                locationPickerPanel.selectedPlace = namedPlace;
                // selectedPlace is assigned first, so it is already set by the time changeMode
                // runs.
                locationPickerPanel.changeMode(DiaryScreen.MORE, "", false);
                return Unit.INSTANCE;
            case 2:
                Object obj2 = this.panel;
                String str2 = this.place.placeUuid;
                ((LocationPickerPanel) obj2).searchAddress(str2);
                return Unit.INSTANCE;
            default:
                // The flag is cleared before searchAddress, so the search starts with nameEdited
                // already false.
                Object obj3 = this.panel;
                ((LocationPickerPanel) obj3).nameEdited = false;
                String str3 = this.place.placeUuid;
                ((LocationPickerPanel) obj3).searchAddress(str3);
                return Unit.INSTANCE;
        }
    }
}
