/*
 * Converts DiaryCommentBundle to and from a JSON object with the keys diaryUuid, updateTime and
 * comments. Reading matches each key against a prebuilt options table and passes the value to a
 * per-field adapter taken from the Moshi instance at construction. It builds the bundle only after
 * the object closes. Writing emits the three keys in fixed order. The comments adapter reads
 * nested items, so Moshi must be able to supply an adapter for DiaryComment.
 */
package com.lp.diary.time.lock.feature.review

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiaryCommentBundleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiaryCommentBundle>() {
    /**
     * Index order here matches the when branches in fromJson: 0 is diaryUuid, 1 is updateTime and
     * 2 is comments.
     */
    private val options = JsonReader.Options.of(
        "diaryUuid",
        "updateTime",
        "comments"
    )

    private val diaryUuidAdapter = moshi.adapter<String>(String::class.java, emptySet(), "diaryUuid")
    private val updateTimeAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "updateTime")
    private val commentsAdapter = moshi.adapter<List<DiaryComment>>(
        Types.newParameterizedType(
            List::class.java,
            DiaryComment::class.java
        ),
        emptySet(),
        "comments"
    )

    override fun fromJson(reader: JsonReader): DiaryCommentBundle {
        var diaryUuid: String? = null
        var updateTime: Long? = null
        var comments: List<DiaryComment>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any field fails at once instead of being treated as an
                // absent key.
                0 -> diaryUuid = diaryUuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("diaryUuid", "diaryUuid", reader)
                1 -> updateTime = updateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateTime", "updateTime", reader)
                2 -> comments = commentsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments", "comments", reader)
                -1 -> {
                    // An unknown key is dropped together with its value, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key throws only here, after the whole object has been consumed.
        return DiaryCommentBundle(
            diaryUuid = diaryUuid ?: throw Util.missingProperty("diaryUuid", "diaryUuid", reader),
            updateTime = updateTime ?: throw Util.missingProperty("updateTime", "updateTime", reader),
            comments = comments ?: throw Util.missingProperty("comments", "comments", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryCommentBundle?) {
        if (value == null) {
            // A null bundle is rejected; callers that need null output must wrap the adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("diaryUuid")
        diaryUuidAdapter.toJson(writer, value.diaryUuid)
        writer.name("updateTime")
        updateTimeAdapter.toJson(writer, value.updateTime)
        writer.name("comments")
        commentsAdapter.toJson(writer, value.comments)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DiaryCommentBundle)"
}
