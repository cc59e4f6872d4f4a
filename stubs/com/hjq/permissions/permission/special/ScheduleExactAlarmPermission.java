// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the special permission Manifest.permission.SCHEDULE_EXACT_ALARM.
package com.hjq.permissions.permission.special;

import android.Manifest;

import com.hjq.permissions.permission.base.SpecialPermission;

public class ScheduleExactAlarmPermission extends SpecialPermission {
    public ScheduleExactAlarmPermission() {
        super(Manifest.permission.SCHEDULE_EXACT_ALARM, null);
    }
}
