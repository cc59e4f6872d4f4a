/*
 * Immutable permission record; by default not granted, scope LIMITED, granted by SYSTEM.
 */
package com.lp.diary.time.lock.data.access

data class PermissionGrant(
    val grantId: String,
    val permissionName: String,
    val isGranted: Boolean = false,
    val grantScope: String = "LIMITED",
    val grantedBy: String = "SYSTEM"
)
