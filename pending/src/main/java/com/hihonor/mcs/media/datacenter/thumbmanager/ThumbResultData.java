package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.CommentLongClickListener;

/**
 * ThumbResultData.
 */
public class ThumbResultData implements Parcelable {
    /**
     * Indicates the obtained image path.
     */
    public String path;

    /**
     * The type of thumbnail to be obtained.
     */
    public int type;

    /**
     * Thumbnail key.
     */
    public String key;

    /**
     * The reference width corresponding to the thumbnail.
     */
    public int width;

    /**
     * Return Bitmap resources.
     */
    public Bitmap bitmap;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Only key and type are printed, so path, width and bitmap never appear in logs.
        return "key = " + key + ", type = " + type;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // There is no null guard, so dest must be non-null. The field order path, type, key,
        // width, bitmap is the wire format.
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeInt(width);
        // A null bitmap is written as a null marker, so the reader can get null back.
        dest.writeParcelable(bitmap, 0);
    }

    public static final Creator<ThumbResultData> CREATOR = new CommentLongClickListener(11);
}
