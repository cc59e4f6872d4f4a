// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.MANAGE_EXTERNAL_STORAGE.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class ManageExternalStoragePermission extends SpecialPermission {
    public ManageExternalStoragePermission() {
        super(Manifest.permission.MANAGE_EXTERNAL_STORAGE, null);
    }
}
