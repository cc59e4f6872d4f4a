package com.lp.diary.time.lock.database.table

import android.util.Log
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.feature.tag.TagType
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import app.common2.ValueProvider

@Entity
data class Diary(

    @PrimaryKey(autoGenerate = true) var id: Int? = null,

    @NonNull
    @ColumnInfo(name = "uuid") var uuid: String,
    @NonNull
    @ColumnInfo(name = "title") var title: String,
    @NonNull
    @ColumnInfo(name = "small_content") var smallContent: String,
    @NonNull
    @ColumnInfo(name = "draft_content") var draftContent: String = "",
    @NonNull
    @ColumnInfo(name = "rich_content") var richContent: String,
    @NonNull
    @ColumnInfo(name = "create_time") var createTime: Long,
    @NonNull
    @ColumnInfo(name = "last_update_time") var lastUpdateTime: Long,

    @NonNull
    @ColumnInfo(name = "show_time") var showTime: Long,

    @NonNull
    @ColumnInfo(name = "global_text_size") var globalTextSize: Int,

    @NonNull
    @ColumnInfo(name = "global_text_color") var globalTextColor: String,

    @NonNull
    @ColumnInfo(name = "global_line_space_scale") var globalLineSpaceScale: Float,

    @NonNull
    @ColumnInfo(name = "global_text_space_scale") var globalTextSpaceScale: Float,

    @NonNull
    @ColumnInfo(name = "global_align_gravity") var globalAlignGravity: Int,


    @NonNull
    @ColumnInfo(name = "lab_ids") var labIds: String,

    @NonNull
    @ColumnInfo(name = "weather_ids") var weatherIds: String,
    @NonNull
    @ColumnInfo(name = "moodIds") var moodIds: String,
    @NonNull
    @ColumnInfo(name = "note_book_ids") var noteBookIds: String,
    @NonNull
    @ColumnInfo(name = "pic_names") var picNames: String = "",

    @NonNull
    @ColumnInfo(name = "background_ic_id") var bgId: String,

    @NonNull
    @ColumnInfo(name = "text_num") var textNum: Int,

    @NonNull
    @ColumnInfo(name = "status") var status: Int,
    @NonNull
    @ColumnInfo(name = "pin_time") var pinTime: Long = 0L,
    @NonNull
    @ColumnInfo(name = "meta_update_time") var metaUpdateTime: Long = 0L,

    @NonNull
    @ColumnInfo(name = "favorite_time") var favoriteTime: Long = 0L,

    @NonNull
    @ColumnInfo(name = "comments_json") var commentsJson: String = "[]",

    @Nullable
    @ColumnInfo(name = "comments_ref") var commentsRef: String? = null,
    @NonNull
    @ColumnInfo(name = "place_ids") var placeIds: String = "",

    // 旧版字段，不参与 JSON 序列化
    @Ignore @Json(ignore = true) var legacyFavoriteUpdateTime: Long = 0L,
    @Ignore @Json(ignore = true) var legacyCommentUpdateTime: Long = 0L,
) {
    fun getSuitShowTime(): Long {
        // A negative showTime counts as unset and falls back to createTime, e.g. showTime -1 with
        // createTime 1000 gives 1000.
        return showTime.takeIf { it >= 0 } ?: createTime
    }

    // True for the not-loaded marker, or when the stored text parses to a draft; empty content
    // gives false.
    fun hasDraft(): Boolean = draftContent == DRAFT_PRESENT || generateDraftBean() != null

    // The marker is not JSON, so it is kept away from the parser and yields null, as empty content
    // does.
    fun generateDraftBean(): DraftBean? =
        if (draftContent.isNotEmpty() && draftContent != DRAFT_PRESENT) {
            DraftBean.generateModelByJson(draftContent)
        } else {
            null
        }

    // The legacy fields carry @Json(ignore = true), so they never appear in this JSON.
    fun generateJsonBySelf(): String {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(Diary::class.java)
        val json = adapter.toJson(this)
        Log.i(TAG,
            "${Thread.currentThread().name}:generateJsonBySelf toJson = ${json}")
        return json
    }

    /**
     * 根据type过滤出和mood相关的tags
     * */
    fun getNormalMoodIds(): String {
        if (moodIds.isNotEmpty()) {
            // Only tags of type MOOD are kept; when none remain the result is "".
            var ids = ValueProvider.parseTagIds(this.moodIds, true, TagType.MOOD);
            if (ids.isNotEmpty()) {
                // Joined with "_", e.g. ids 3 and 7 give "3_7".
                return ids.joinToString("_")
            }
        }
        return ""
    }

    fun getShowContentInCard(): String {
        val builder = StringBuilder()
        if (this.title.isNotEmpty()) {
            builder.append(this.title)
            // The newline goes in only when both parts exist, e.g. "Hi" and "Body" give
            // "Hi\nBody", while "Hi" alone gives "Hi".
            if (this.smallContent.isNotEmpty()) {
                builder.append("\n")
            }
        }
        if (this.smallContent.isNotEmpty()) {
            builder.append(this.smallContent)
        }
        return builder.toString()
    }

    companion object {
        const val TAG = "Diary"
        const val CONTENT_NOT_LOADED = "__LOCKTIME_CONTENT_NOT_LOADED__"
        const val DRAFT_PRESENT = "__LOCKTIME_DRAFT_PRESENT__"
    }
}
