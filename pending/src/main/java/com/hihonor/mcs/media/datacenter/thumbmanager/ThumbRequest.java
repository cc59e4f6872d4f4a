package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.CommentLongClickListener;

/**
 * ThumbRequest.
 */
public class ThumbRequest implements Parcelable {
    /**
     * The path for which a thumbnail is to be obtained.
     */
    public String path;

    /**
     * The thumbnail query field.
     */
    public String key;

    /**
     * Request type.
     */
    public int type;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null parcel is ignored and nothing is written.
        if (dest == null) {
            return;
        }
        // The wire order is path, key, type. The reader must follow the same order.
        dest.writeString(path);
        dest.writeString(key);
        dest.writeInt(type);
    }

    public static final Creator<ThumbRequest> CREATOR = new CommentLongClickListener(10);
}
