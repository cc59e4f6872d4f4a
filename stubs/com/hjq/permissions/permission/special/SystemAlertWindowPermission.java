// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.SYSTEM_ALERT_WINDOW.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class SystemAlertWindowPermission extends SpecialPermission {
    public SystemAlertWindowPermission() {
        super(Manifest.permission.SYSTEM_ALERT_WINDOW, null);
    }
}
