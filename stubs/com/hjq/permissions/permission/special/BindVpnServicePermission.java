// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.BIND_VPN_SERVICE.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class BindVpnServicePermission extends SpecialPermission {
    public BindVpnServicePermission() {
        super(Manifest.permission.BIND_VPN_SERVICE, null);
    }
}
