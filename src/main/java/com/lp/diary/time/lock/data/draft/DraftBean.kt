/*
 * Holds a copy of a Diary's editable fields as a draft that can be stored as a JSON string.
 * fromDiary copies a Diary into a new bean, generateJsonBySelf turns the bean into JSON with
 * Moshi, generateModelByJson rebuilds a bean from that JSON, and refreshDiaryByDraftInfo writes
 * the fields back onto a Diary. fromDiary, refreshDiaryByDraftInfo, equals, hashCode and toString
 * each list all sixteen fields by hand, so a new constructor field must be added to every one of
 * them.
 */
package com.lp.diary.time.lock.data.draft

import android.util.Log
import com.lp.diary.time.lock.database.table.Diary
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * With a generated adapter, every property here is non-null and has no default, so Moshi rejects
 * JSON where any field is missing or null; generateModelByJson turns that failure into null.
 */
@JsonClass(generateAdapter = true)
data class DraftBean(
    var title: String,
    var smallContent: String,
    var richContent: String,
    var showTime: Long,
    var globalTextSize: Int,
    var globalTextColor: String,
    var globalLineSpaceScale: Float,
    var globalTextSpaceScale: Float,
    var globalAlignGravity: Int,
    var labIds: String,
    var weatherIds: String,
    var moodIds: String,
    var noteBookIds: String,
    var picNames: String,
    var bgId: String,
    var textNum: Int,
) {
    companion object {
        const val TAG = "DraftBean"
        /**
         * Arguments are passed by position and many are Strings, so they must stay in constructor
         * order; a swap would still compile.
         */
        fun fromDiary(diary: Diary): DraftBean {
            return DraftBean(
                diary.title,
                diary.smallContent,
                diary.richContent,
                diary.showTime,
                diary.globalTextSize,
                diary.globalTextColor,
                diary.globalLineSpaceScale,
                diary.globalTextSpaceScale,
                diary.globalAlignGravity,
                diary.labIds,
                diary.weatherIds,
                diary.moodIds,
                diary.noteBookIds,
                diary.picNames,
                diary.bgId,
                diary.textNum
            )
        }


        /**
         * Returns null for an empty string or any parse error, and the caller cannot tell the two
         * cases apart; the JSON literal null also yields null from fromJson.
         */
        fun generateModelByJson(json: String): DraftBean? {
            try {
                if (json.isEmpty()) {
                    return null
                }
                // A new Moshi and adapter are built on each call; nothing is cached between calls.
                val moshi = Moshi.Builder().build().adapter(
                    DraftBean::class.java
                )
                val fromJson = moshi.fromJson(json)
                // This logs the whole draft through toString, including richContent.
                Log.i(TAG, "${Thread.currentThread().name}:fromJson = $fromJson")
                return fromJson

            } catch (e: Exception) {
                val errorInfo = "解析DraftBean失败: ${e.message}"
                Log.e(TAG, "${Thread.currentThread().name}:$errorInfo localizedMessage:${e.localizedMessage}")
            }
            return null
        }


    }

    /**
     * Output is meant to be read back by generateModelByJson; a round trip gives a bean equal to
     * this one under equals.
     */
    fun generateJsonBySelf(): String {
        val moshi = Moshi.Builder().build().adapter(
            DraftBean::class.java
        )
        val json = moshi.toJson(this)
        Log.i(TAG, "${Thread.currentThread().name}:generateJsonBySelf toJson = $json")
        return json
    }


    /**
     * Compares every field; floats use compareTo, so NaN equals NaN but 0.0f differs from -0.0f,
     * which keeps equals in line with Float.hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DraftBean) return false

        if (title != other.title) return false
        if (smallContent != other.smallContent) return false
        if (richContent != other.richContent) return false
        if (showTime != other.showTime) return false
        if (globalTextSize != other.globalTextSize) return false
        if (globalTextColor != other.globalTextColor) return false
        if (globalLineSpaceScale.compareTo(other.globalLineSpaceScale) != 0) return false
        if (globalTextSpaceScale.compareTo(other.globalTextSpaceScale) != 0) return false
        if (globalAlignGravity != other.globalAlignGravity) return false
        if (labIds != other.labIds) return false
        if (weatherIds != other.weatherIds) return false
        if (moodIds != other.moodIds) return false
        if (noteBookIds != other.noteBookIds) return false
        if (picNames != other.picNames) return false
        if (bgId != other.bgId) return false
        if (textNum != other.textNum) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash; Int fields are added as they are,
     * and overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + smallContent.hashCode()
        result = 31 * result + richContent.hashCode()
        result = 31 * result + showTime.hashCode()
        result = 31 * result + globalTextSize
        result = 31 * result + globalTextColor.hashCode()
        result = 31 * result + globalLineSpaceScale.hashCode()
        result = 31 * result + globalTextSpaceScale.hashCode()
        result = 31 * result + globalAlignGravity
        result = 31 * result + labIds.hashCode()
        result = 31 * result + weatherIds.hashCode()
        result = 31 * result + moodIds.hashCode()
        result = 31 * result + noteBookIds.hashCode()
        result = 31 * result + picNames.hashCode()
        result = 31 * result + bgId.hashCode()
        result = 31 * result + textNum
        return result
    }

    /**
     * Changes the given Diary in place, overwriting all sixteen fields; it does not save the Diary
     * anywhere.
     */
    fun refreshDiaryByDraftInfo(diary: Diary) {
        diary.title = title
        diary.smallContent = smallContent
        diary.richContent = richContent
        diary.showTime = showTime
        diary.globalTextSize = globalTextSize
        diary.globalTextColor = globalTextColor
        diary.globalLineSpaceScale = globalLineSpaceScale
        diary.globalTextSpaceScale = globalTextSpaceScale
        diary.globalAlignGravity = globalAlignGravity
        diary.labIds = labIds
        diary.weatherIds = weatherIds
        diary.moodIds = moodIds
        diary.noteBookIds = noteBookIds
        diary.picNames = picNames
        diary.bgId = bgId
        diary.textNum = textNum
    }

    /**
     * The string holds every field in declaration order, richContent included.
     */
    override fun toString(): String {
        return "DraftBean(title=$title, smallContent=$smallContent, richContent=$richContent, showTime=$showTime, globalTextSize=$globalTextSize, globalTextColor=$globalTextColor, globalLineSpaceScale=$globalLineSpaceScale, globalTextSpaceScale=$globalTextSpaceScale, globalAlignGravity=$globalAlignGravity, labIds=$labIds, weatherIds=$weatherIds, moodIds=$moodIds, noteBookIds=$noteBookIds, picNames=$picNames, bgId=$bgId, textNum=$textNum)"
    }


}
