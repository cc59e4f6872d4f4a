// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.USE_FULL_SCREEN_INTENT.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class UseFullScreenIntentPermission extends SpecialPermission {
    public UseFullScreenIntentPermission() {
        super(Manifest.permission.USE_FULL_SCREEN_INTENT, null);
    }
}
