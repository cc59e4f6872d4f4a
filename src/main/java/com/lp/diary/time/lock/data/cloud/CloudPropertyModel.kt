/*
 * Converts a diary's display properties between the Diary table row, this Moshi-serializable model
 * and its JSON text. A Diary goes to JSON through generateModelByDiary and then generateModelJson.
 * JSON comes back through generateModelByJson, and generaneteDiary then turns the model into a
 * Diary. The model does not carry uuid, lastUpdateTime, status or content, so the caller must
 * supply them when rebuilding. generateDefaultModel builds a new entry's properties from the app
 * settings and the current theme.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log
import com.lp.diary.time.lock.database.table.Diary
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat
import androidx.core.math.MathUtils.clamp
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.transition.ThemeTransitionManager

/**
 * Moshi codegen creates the adapter for this class. If a JSON key is missing, picNames falls back
 * to "". Every other property has no default, so a missing key, or a null in any of these non-null
 * fields, makes parsing throw JsonDataException.
 */
@JsonClass(generateAdapter = true)
data class CloudPropertyModel(
    var title: String,
    var smallContent: String,
    var globalTextSize: Int,
    var globalTextColor: String,
    var globalLineSpaceScale: Float,
    var globalTextSpaceScale: Float,
    var globalAlignGravity: Int,
    var createTime: Long,
    var showTime: Long,
    var labIds: String,
    var weatherIds: String,
    var moodIds: String,
    var noteBookIds: String,
    var picNames: String = "",
    var bgId: String,
    var textNum: Int
) {
    /**
     * Rebuilds a Diary from the cloud properties. uuid, lastUpdateTime, status and content are not
     * in the model, so the caller must supply them. The content becomes richContent; null
     * becomes "".
     */
    fun generaneteDiary(uuid: String, lastUpdateTime: Long, status: Int, content: String?) =
        Diary(
            uuid = uuid,
            title = title,
            smallContent = smallContent,
            richContent = content ?: "",
            createTime = createTime,
            lastUpdateTime = lastUpdateTime,
            showTime = showTime,
            globalTextSize = globalTextSize,
            globalTextColor = globalTextColor,
            globalLineSpaceScale = globalLineSpaceScale,
            globalTextSpaceScale = globalTextSpaceScale,
            globalAlignGravity = globalAlignGravity,
            labIds = labIds,
            weatherIds = weatherIds,
            moodIds = moodIds,
            noteBookIds = noteBookIds,
            picNames = picNames,
            bgId = bgId,
            textNum = textNum,
            status = status,
        )

    companion object {
        // Used as the tag for both log calls below.
        const val TAG = "DiaryConfigModel"
        // Sets both createTime and showTime to the given time. Title, summary and every id list
        // start as "", the background id is "color_0" and textNum is 0.
        fun generateDefaultModel(time: Long): CloudPropertyModel {
            val defaultSp = AppSettingsUtils.defaultTextSize
            // The cast throws ClassCastException if the current theme is not a ThemeColors.
            val theme = ThemeTransitionManager.instance.currentTheme as ThemeColors
            // The background colour is picked for dark or light mode. The text colour is then
            // chosen from that background, so the two stay matched to the theme.
            val bgColorDefault = AppSettingsUtils.getLikeBgColor(theme.isDarkMode())
            val defaultTextColor = AppSettingsUtils.getLikeTextColor(bgColorDefault)
            val defaultLineSpaceScale = dpToPxFloat(0)
            val defaultLineSpace = AppSettingsUtils.lineSpace
            val defaultTextSpace = AppSettingsUtils.letterSpace
            val defaultGravity = AppSettingsUtils.textAlignGravity
            val defaultPadding = 20.dpToPx()
            val defaultCellTextSize = (clamp(28, 0, 64) - 10).coerceAtLeast(0).dpToPx()
            val defaultImageHeight = 250.dpToPx()
            val defaultRecordEditHeaderHeight = 16.dpToPx()
            val textSpaceScales = listOf(0.0f, 0.02f, 0.03f, 0.04f, 0.05f, 0.07f, 0.16f, 0.32f, 0.5f)
            val lineSpaceScales = listOf(1.0f, 1.2f, 1.3f, 1.4f, 1.6f)
            // The arguments are positional, in declaration order. The lineSpace setting fills
            // globalLineSpaceScale and letterSpace fills globalTextSpaceScale.
            return CloudPropertyModel(
                "",
                "",
                defaultSp,
                defaultTextColor,
                defaultLineSpace,
                defaultTextSpace,
                defaultGravity,
                time,
                time,
                "",
                "",
                "",
                "",
                "",
                "color_0",
                0,
            )
        }

        // Copies field by field, so it is the inverse of generaneteDiary except for uuid,
        // lastUpdateTime, status and richContent.
        fun generateModelByDiary(diary: Diary) = CloudPropertyModel(
            diary.title,
            diary.smallContent,
            diary.globalTextSize,
            diary.globalTextColor,
            diary.globalLineSpaceScale,
            diary.globalTextSpaceScale,
            diary.globalAlignGravity,
            diary.createTime,
            diary.showTime,
            diary.labIds,
            diary.weatherIds,
            diary.moodIds,
            diary.noteBookIds,
            diary.picNames,
            diary.bgId,
            diary.textNum
        )

        // Returns null only when the text is the JSON literal null. Malformed JSON throws
        // JsonEncodingException and a type or field mismatch throws JsonDataException; neither is
        // caught here.
        fun generateModelByJson(json: String): CloudPropertyModel? {
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<CloudPropertyModel> =
                moshi.adapter<CloudPropertyModel>(CloudPropertyModel::class.java)
            val fromJson = adapter.fromJson(json)
            // Logs only whether a model was produced, never the diary text.
            Log.i(TAG, Thread.currentThread().name + ":" + "fromJson parsed = ${fromJson != null}")
            return fromJson
        }

        fun generateModelJson(model: CloudPropertyModel): String {
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<CloudPropertyModel> =
                moshi.adapter<CloudPropertyModel>(CloudPropertyModel::class.java)
            // Writes every property, including empty strings, so generateModelByJson can read the
            // output back.
            val toJson = adapter.toJson(model)
            // Logs only the length, keeping the diary text out of the log.
            Log.i(TAG, Thread.currentThread().name + ":" + "toJson length = ${toJson.length}")
            return toJson
        }

        // Gives the same JSON that generateModelJson gives for a model copied from this diary.
        fun generateModelJsonByDiary(diary: Diary): String {
            return generateModelJson(generateModelByDiary(diary))
        }
    }
}
