/*
 * Carries a search outcome (status code, file count, recommendation list and media list) across a
 * Parcel as one JSON string built in writeToParcel, where each list element is converted through
 * its own toJson.
 */
package com.hihonor.mcs.media.datacenter.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.common.BitmapCache;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchResult.
 */
public class SearchResult implements Parcelable {
    /**
     * Completion status code.
     */
    public int code;

    /**
     * Number of files data obtained.
     */
    public int count;

    /**
     * Keyword, category recommendation list.
     */
    public List<Recommendation> recommendations;

    /**
     * File list data.
     */
    public List<MediaData> mediaDataList;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("count", count);

            // A null list leaves its key out, since putting a null value removes the key, while an
            // empty list becomes an empty array.
            JSONArray recommendArray = null;
            if (recommendations != null) {
                recommendArray = new JSONArray();
                for (Recommendation rec : recommendations) {
                    recommendArray.put(rec.toJson());
                }
            }
            // Recommendations are stored under the key recommendat rather than the field name, so
            // a reader must use that exact key.
            json.put("recommendat", recommendArray);

            JSONArray mediaJsonArray = null;
            if (mediaDataList != null) {
                mediaJsonArray = new JSONArray();
                for (MediaData mediaData : mediaDataList) {
                    mediaJsonArray.put(mediaData.toJson());
                }
            }
            json.put("mediaData", mediaJsonArray);
        } catch (JSONException e) {
            // On a failed put, the partly filled object is still written.
            Log.w("SearchResult", e.getMessage());
        }
        String jsonStr = json.toString();
        dest.writeString(jsonStr);
    }

    public static final Creator<SearchResult> CREATOR = new BitmapCache(26);
}
