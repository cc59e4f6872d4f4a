/*
 * Room entity for one stored diary, with each constructor parameter mapped to a column. The helper
 * methods only read those fields: they pick the time to display, tell whether a draft exists,
 * serialize the whole row to JSON with Moshi, keep only the mood tag ids, and build the text for a
 * card. The companion object holds the log tag and the marker strings, and builds unsaved sample
 * diaries.
 */
package com.lp.diary.time.lock.database.table

import android.util.Log
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.feature.tag.TagType
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import app.common2.ValueProvider
import app.settings.AppSettingsUtils

/**
 * With autoGenerate and a null id, Room assigns a new key on insert, so new diaries should be
 * built with id left null.
 */
@Entity
data class Diary(

    @PrimaryKey(autoGenerate = true) var id: Int? = null,

    @NonNull
    @ColumnInfo(name = "uuid") var uuid: String,
    @NonNull
    @ColumnInfo(name = "title") var title: String,
    @NonNull
    @ColumnInfo(name = "smallContent") var smallContent: String,
    @NonNull
    @ColumnInfo(name = "draftContent") var draftContent: String = "",
    @NonNull
    @ColumnInfo(name = "richContent") var richContent: String,
    @NonNull
    @ColumnInfo(name = "createTime") var createTime: Long,
    @NonNull
    @ColumnInfo(name = "lastUpdateTime") var lastUpdateTime: Long,

    @NonNull
    @ColumnInfo(name = "showTime") var showTime: Long,

    @NonNull
    @ColumnInfo(name = "globalTextSize") var globalTextSize: Int,

    @NonNull
    @ColumnInfo(name = "globalTextColor") var globalTextColor: String,

    @NonNull
    @ColumnInfo(name = "globalLineSpaceScale") var globalLineSpaceScale: Float,

    @NonNull
    @ColumnInfo(name = "globalTextSpaceScale") var globalTextSpaceScale: Float,

    @NonNull
    @ColumnInfo(name = "globalAlignGravity") var globalAlignGravity: Int,


    @NonNull
    @ColumnInfo(name = "labIds") var labIds: String,

    @NonNull
    @ColumnInfo(name = "weatherIds") var weatherIds: String,
    @NonNull
    @ColumnInfo(name = "moodIds") var moodIds: String,
    @NonNull
    @ColumnInfo(name = "noteBookIds") var noteBookIds: String,
    @NonNull
    @ColumnInfo(name = "picNames") var picNames: String = "",

    @NonNull
    @ColumnInfo(name = "bgId") var bgId: String,

    @NonNull
    @ColumnInfo(name = "textNum") var textNum: Int,

    @NonNull
    @ColumnInfo(name = "status") var status: Int,
    @NonNull
    @ColumnInfo(name = "pinTime") var pinTime: Long = 0L,
    @NonNull
    @ColumnInfo(name = "metaUpdateTime") var metaUpdateTime: Long = 0L,

    @NonNull
    @ColumnInfo(name = "favoriteTime") var favoriteTime: Long = 0L,

    @NonNull
    @ColumnInfo(name = "commentsJson") var commentsJson: String = "[]",

    @Nullable
    @ColumnInfo(name = "commentsRef") var commentsRef: String? = null,
    @NonNull
    @ColumnInfo(name = "placeIds") var placeIds: String = "",

    // 旧版字段，不参与 JSON 序列化
    @ColumnInfo(name = "favoriteUpdateTime") @Json(ignore = true) var legacyFavoriteUpdateTime: Long = 0L,
    @ColumnInfo(name = "commentUpdateTime") @Json(ignore = true) var legacyCommentUpdateTime: Long = 0L,
) {
    // A negative showTime falls back to createTime, but zero is kept. For example, showTime -1
    // with createTime 1000 gives 1000, while showTime 0 gives 0.
    val suitShowTime: Long get() {
        return showTime.takeIf { it >= 0 } ?: createTime
    }

    // The DRAFT_PRESENT marker counts as a draft without any parsing. Any other value counts only
    // if generateDraftBean returns a non-null bean.
    fun hasDraft(): Boolean = draftContent == DRAFT_PRESENT || generateDraftBean() != null

    // An empty string and the DRAFT_PRESENT marker both return null here, so only other text is
    // passed to DraftBean.generateModelByJson.
    fun generateDraftBean(): DraftBean? =
        if (draftContent.isNotEmpty() && draftContent != DRAFT_PRESENT) {
            DraftBean.generateModelByJson(draftContent)
        } else {
            null
        }

    // A new Moshi instance and adapter are built on every call. The two legacy columns are left
    // out of the JSON by their @Json(ignore = true). The full JSON is logged along with the
    // calling thread's name.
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
        // An empty moodIds returns "" without calling ValueProvider.parseTagIds. Otherwise the ids
        // it returns are joined with "_", so [a, b] becomes "a_b", and an empty result also gives
        // "".
        if (moodIds.isNotEmpty()) {
            var ids = ValueProvider.parseTagIds(this.moodIds, true, TagType.MOOD);
            if (ids.isNotEmpty()) {
                return ids.joinToString("_")
            }
        }
        return ""
    }

    // A plain getter for this property would compile to getNormalMoodIds(), which clashes with the
    // method above. The @JvmName gives it a different JVM name.
    val normalMoodIds: String
        @JvmName("normalMoodIdsValue") get() = getNormalMoodIds()

    // The newline is added only when both parts are non-empty. Title "A" with content "B" gives
    // "A\nB", "A" with "" gives "A", and two empty parts give "".
    fun getShowContentInCard(): String {
        val builder = StringBuilder()
        if (this.title.isNotEmpty()) {
            builder.append(this.title)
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
        /**
         * hasDraft and generateDraftBean compare draftContent against this marker, so it must
         * never be parsed as draft JSON.
         */
        const val DRAFT_PRESENT = "__LOCKTIME_DRAFT_PRESENT__"

        /**
         * A diary that is never stored, for the sample timelines of the guide and the theme
         * preview: [content] as plain and rich text, dated [time], with the mood tag [moodId]
         * ("" for none) and the default text settings.
         */
        fun createMock(id: Int, title: String, content: String, time: Long, moodId: String): Diary = Diary(
            id = id,
            uuid = "mock_$id",
            title = title,
            smallContent = content,
            richContent = content,
            createTime = time,
            lastUpdateTime = time,
            showTime = time,
            globalTextSize = AppSettingsUtils.defaultTextSize,
            globalTextColor = "",
            globalLineSpaceScale = AppSettingsUtils.lineSpace,
            globalTextSpaceScale = AppSettingsUtils.letterSpace,
            globalAlignGravity = AppSettingsUtils.textAlignGravity,
            labIds = "",
            weatherIds = "",
            moodIds = moodId,
            noteBookIds = "",
            bgId = "",
            textNum = content.length,
            status = 1,
        )
    }
}
