// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission android.permission.PICTURE_IN_PICTURE.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class PictureInPicturePermission extends SpecialPermission {
    public PictureInPicturePermission() {
        super("android.permission.PICTURE_IN_PICTURE", null);
    }
}
