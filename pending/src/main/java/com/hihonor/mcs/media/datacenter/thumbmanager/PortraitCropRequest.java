package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.CommentLongClickListener;

/**
 * PortraitCropRequest.
 */
public class PortraitCropRequest implements Parcelable {
    /**
     * File path to crop.
     */
    public String sourcePath;

    /**
     * Left coordinate of the crop.
     */
    public float left;

    /**
     * Top coordinate of the crop.
     */
    public float top;

    /**
     * Right coordinate of the crop.
     */
    public float right;

    /**
     * Bottom coordinate of the crop.
     */
    public float bottom;

    /**
     * The image path after cutting.
     */
    public String outputPath;

    /**
     * MIME type of clipping file.
     */
    public String mimeType;

    /**
     * Key of the cropped file.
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
        // The write order is the wire format: string, four floats, three strings, int. The reader
        // must consume fields in exactly this order.
        dest.writeString(sourcePath);
        // Coordinates are passed through unchecked, so left less than right and top less than
        // bottom are not enforced here.
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeString(outputPath);
        dest.writeString(mimeType);
        dest.writeString(key);
        dest.writeInt(type);
    }

    public static final Creator<PortraitCropRequest> CREATOR = new CommentLongClickListener(8);
}
