/*
 * Describes a media search query and sends it across a Parcel as one JSON string. The query holds
 * a search type, media type and keyword, recommendations to search within, a paging start and
 * limit, a scope, and MIME types to include or exclude. writeToParcel builds that JSON, nesting
 * each Recommendation through its own toJson, and CREATOR is the Parcelable.Creator the platform
 * uses to rebuild instances.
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
 * SearchRequest.
 */
public class SearchRequest implements Parcelable {
    /**
     * filter conditions.
     */
    public int searchType;

    /**
     * Media type.
     */
    public int mediaType;

    /**
     * File search keywords.
     */
    public String word;

    /**
     * Associated keywords when searching for file categories.
     */
    public List<Recommendation> recommend;

    /**
     * Whether to display media items.
     */
    public boolean cover;

    /**
     * Query start position.
     */
    public int start;

    /**
     * Number of items requested.
     */
    public int limit;

    /**
     * Search scope.
     */
    public int scope;

    /**
     * Mime types when searching for files.
     */
    public String[] mimeTypes;

    /**
     * Mime types to exclude.
     */
    public String[] excludeMimeTypes;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        // The whole request travels as a single string, so the reading side must parse exactly
        // these keys, including the snake_case mime_type and exclude_mime_type.
        JSONObject json = new JSONObject();
        try {
            json.put("searchType", searchType);
            json.put("mediaType", mediaType);
            json.put("word", word);

            // A null list stays null, and putting a null value removes the key, so the key is
            // absent rather than an empty array; the same holds for a null word or MIME array.
            JSONArray recommendArray = null;
            if (recommend != null) {
                recommendArray = new JSONArray();
                for (Recommendation itemRec : recommend) {
                    recommendArray.put(itemRec.toJson());
                }
            }
            json.put("recommend", recommendArray);
            json.put("cover", cover);
            json.put("start", start);
            json.put("limit", limit);
            json.put("scope", scope);
            JSONArray mJsonArray;
            mJsonArray = mimeTypes != null ? new JSONArray(mimeTypes) : null;
            json.put("mime_type", mJsonArray);
            JSONArray mJsonArray2;
            mJsonArray2 = excludeMimeTypes != null ? new JSONArray(excludeMimeTypes) : null;
            json.put("exclude_mime_type", mJsonArray2);
        } catch (JSONException e) {
            // A failed put only logs, and whatever keys were added before it are still written
            // below.
            Log.w("SearchRequest", e.getMessage());
        }
        String jsonStr = json.toString();
        dest.writeString(jsonStr);
    }

    public static final Creator<SearchRequest> CREATOR = new BitmapCache(25);
}
