// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// the base of the special permissions, which are granted on a settings page rather than by the
// platform's permission dialog. It keeps the permission's name and an optional payload string.
package com.hjq.permissions.permission.base;

import android.os.Parcel;

public abstract class SpecialPermission implements IPermission {
    private final String name;
    /** The component or package the permission is about, or null. */
    protected final String payload;

    protected SpecialPermission(String name, String payload) {
        this.name = name;
        this.payload = payload;
    }

    @Override
    public String n0() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payload);
    }
}
