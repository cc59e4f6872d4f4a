// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.WRITE_SETTINGS.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class WriteSettingsPermission extends SpecialPermission {
    public WriteSettingsPermission() {
        super(Manifest.permission.WRITE_SETTINGS, null);
    }
}
