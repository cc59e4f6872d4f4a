// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.BIND_DEVICE_ADMIN.
package com.hjq.permissions.permission.special;

import android.Manifest;
import android.os.Parcel;

import com.hjq.permissions.permission.base.SpecialPermission;

public class BindDeviceAdminPermission extends SpecialPermission {
    public BindDeviceAdminPermission(String componentClassName) {
        super(Manifest.permission.BIND_DEVICE_ADMIN, componentClassName);
    }

    /** Reads the component's class name written by writeToParcel. */
    public BindDeviceAdminPermission(Parcel in) {
        this(in.readString());
    }
}
