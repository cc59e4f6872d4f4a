// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// a permission the app can ask for; n0() gives its name.
package com.hjq.permissions.permission.base;

import android.os.Parcelable;

public interface IPermission extends Parcelable {
    String n0();
}
