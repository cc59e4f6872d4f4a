// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.PACKAGE_USAGE_STATS.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class PackageUsageStatsPermission extends SpecialPermission {
    public PackageUsageStatsPermission() {
        super(Manifest.permission.PACKAGE_USAGE_STATS, null);
    }
}
