// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class RequestIgnoreBatteryOptimizationsPermission extends SpecialPermission {
    public RequestIgnoreBatteryOptimizationsPermission() {
        super(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, null);
    }
}
