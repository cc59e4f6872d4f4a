package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.common.BitmapCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommendation.
 */
public class Recommendation implements Parcelable {
    /**
     * Recommended classification.
     */
    public String domain;

    /**
     * Recommended keywords.
     */
    public String value;

    /**
     * Number of recommended category items.
     */
    public long count;

    /**
     * Recommended media data.
     */
    public MediaData data;

    public Recommendation() {
    }

    /**
     * Constructor of recommendation.
     *
     * @param jsonData json format data.
     */
    public Recommendation(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }
        readFromJson(jsonData);
    }

    /**
     * Initialize instance data from json.
     *
     * @param data json format data.
     */
    public final void readFromJson(JSONObject data) {
        if (data == null) {
            return;
        }

        domain = data.optString("domain", null);
        value = data.optString("value", null);
        // The count is read as an int and widened to long. A missing count gives -1, but a null
        // JSON in the constructor leaves it at 0.
        count = data.optInt("count", -1);
        // data stays null when the key is absent or not an object. A nested object gets
        // MediaData's own -1 and null defaults for its missing keys.
        JSONObject recommendationData = data.optJSONObject("data");
        if (recommendationData != null) {
            this.data = new MediaData(recommendationData);
        }
    }

    /**
     * generate json format data using this instance data.
     *
     * @return json format data.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("value", value);
            json.put("count", count);
            // A null data value removes the key, so readFromJson sees it as absent and leaves data
            // null again.
            json.put("data", data == null ? null : data.toJson());
        } catch (JSONException e) {
            Log.w("Recommendation", e.getMessage());
        }
        return json;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        // This is one JSON string, like MediaData. The nested media item is embedded in it, not
        // parcelled separately.
        JSONObject json = toJson();
        String jsonStr = json.toString();
        dest.writeString(jsonStr);
    }

    public static final Creator<Recommendation> CREATOR = new BitmapCache(24);
}
