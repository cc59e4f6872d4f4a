package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.common.BitmapCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media item of a search.
 */
public class MediaData implements Parcelable {
    /**
     * Media item id.
     */
    public int id;

    /**
     * Unique ID of the file.
     */
    public int mpId;

    /**
     * File data.
     */
    public String data;

    /**
     * Media type.
     */
    public int mediaType;

    /**
     * Thumbnail key.
     */
    public String thumbRawKey;

    /**
     * Start time.
     */
    public long startTime;

    /**
     * Duration.
     */
    public long duration;

    public MediaData() {
    }

    /**
     * Constructor.
     *
     * @param jsonData json format data.
     */
    public MediaData(JSONObject jsonData) {
        // startTime is set to -1 before the null check, so a null argument still leaves startTime
        // at -1 while other fields keep 0 or null. The no-argument constructor leaves startTime at
        // 0.
        startTime = -1;
        if (jsonData == null) {
            return;
        }
        readFromJson(jsonData);
    }

    /**
     * Initialize instance data from json.
     *
     * @param data json format data
     */
    public final void readFromJson(JSONObject data) {
        if (data == null) {
            return;
        }

        // Missing or non-numeric keys fall back to -1 for numbers and null for strings. These are
        // the same keys toJson writes.
        id = data.optInt("id", -1);
        mpId = data.optInt("mpId", -1);
        // The field is `this.data`, and `data` is the JSON argument. Both qualifiers are needed to
        // tell them apart.
        this.data = data.optString("data", null);
        mediaType = data.optInt("mediaType", -1);
        thumbRawKey = data.optString("thumbRawKey", null);
        startTime = data.optLong("startTime", -1);
        duration = data.optLong("duration", -1);
    }

    /**
     * Generate json format data using this instance data.
     *
     * @return json format data.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("mpId", mpId);
            // JSONObject.put with a null value removes the key. Null strings are omitted and read
            // back as null through the optString fallback.
            json.put("data", data);
            json.put("mediaType", mediaType);
            json.put("thumbRawKey", thumbRawKey);
            json.put("startTime", startTime);
            json.put("duration", duration);
        } catch (JSONException e) {
            Log.w("MediaData", e.getMessage());
        }
        return json;
    }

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
        // The whole item travels as one JSON string. The reading side must read exactly one string
        // and parse it with these keys.
        JSONObject json = toJson();
        String jsonStr = json.toString();
        dest.writeString(jsonStr);
    }

    public static final Creator<MediaData> CREATOR = new BitmapCache(23);
}
