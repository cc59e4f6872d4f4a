// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.BIND_ACCESSIBILITY_SERVICE.
package com.hjq.permissions.permission.special;

import android.Manifest;
import android.os.Parcel;

import com.hjq.permissions.permission.base.SpecialPermission;

public class BindAccessibilityServicePermission extends SpecialPermission {
    public BindAccessibilityServicePermission(String componentClassName) {
        super(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, componentClassName);
    }

    /** Reads the component's class name written by writeToParcel. */
    public BindAccessibilityServicePermission(Parcel in) {
        this(in.readString());
    }
}
