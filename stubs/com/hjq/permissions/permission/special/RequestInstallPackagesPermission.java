// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.REQUEST_INSTALL_PACKAGES.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class RequestInstallPackagesPermission extends SpecialPermission {
    public RequestInstallPackagesPermission() {
        super(Manifest.permission.REQUEST_INSTALL_PACKAGES, null);
    }
}
