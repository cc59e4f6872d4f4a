/*
 * Runs one follow-up step for location access: open system settings, start locating, or request
 * location again, chosen by the two flags given at construction.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider;

public final class LocationPermissionAction implements Function0<Unit> {

    public final boolean openSettings;

    public final LocationPickerPanel panel;

    public final boolean canLocate;

    public LocationPermissionAction(boolean z, LocationPickerPanel locationPickerPanel, boolean z2) {
        this.openSettings = z;
        this.panel = locationPickerPanel;
        this.canLocate = z2;
    }

    @Override
    public final Unit invoke() {
        boolean z = this.openSettings;
        LocationPickerPanel locationPickerPanel = this.panel;
        if (z) {
            // Pending is marked before startActivity, so it is already true while the settings
            // screen is open.
            locationPickerPanel.pending = true;
            DeviceLocationProvider.Failure failure = locationPickerPanel.failure;
            DeviceLocationProvider.Failure failure2 = DeviceLocationProvider.Failure.DISABLED;
            Context context = locationPickerPanel.activity;
            // A DISABLED failure opens the device's location source settings; every other failure
            // opens this app's details screen, addressed by a package: URI built from the
            // context's package name.
            if (failure == failure2) {
                context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            } else {
                context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName())));
            }
        } else if (this.canLocate) {
            locationPickerPanel.startLocating();
        } else {
            LocationPickerPanel.requestLocation(locationPickerPanel, 3);
        }
        return Unit.INSTANCE;
    }
}
