/*
 * Holds a mood record and maps it to a MoodData for display. The shown name is resolved in order:
 * type 1 uses name; otherwise nameOverride, then a localized string chosen by uuid, then name.
 * Strings come from the passed context, or from AppUtils.context's resources when none is given.
 */
package app.diary.model

import android.content.Context
import app.dispatch4.AppUtils
import app.mood.MoodData
import com.lp.diary.time.lock.R
import mood.loader.MoodLoaderManager

data class MoodInfo(
    val id: Int?,
    var name: String,
    val sortNum: Int,
    var lastUpdateTime: Long,
    val uuid: String,
    var status: Int,
    var score: Float,
    val type: Int,  // 0 系统 1自定义
    var coreFileName: String,
    var moodColor: String,
    var nameOverride: String? = null,
    var contentUpdateTime: Long = 0
) {
    /**
     * The fill and stroke face file names come from MoodLoaderManager, not from this record. The
     * name is taken without a context, so AppUtils.context's resources supply it.
     */
    fun toDisplayItem(): MoodData {
        return MoodData(
            uuid = this.uuid,
            name = getDisplayName(), // MoodInfo的非空name
            coreFileName = this.coreFileName,
            fillFaceFileName = MoodLoaderManager.fillFaceIcon,
            strokeFaceFileName = MoodLoaderManager.strokeFaceIcon,
            score = this.score,
            moodColor = this.moodColor
        )
    }

    // MoodInfo根据指定的context获取本地化的displayName
    fun getDisplayName(context: Context? = null): String {
        // 自定义情绪直接使用name字段
        if (this.type == 1) {
            return this.name
        }

        // 自定义名称优先
        if (this.nameOverride != null) {
            // An empty nameOverride still wins, since only null is skipped.
            return this.nameOverride!!
        }

        // 系统情绪根据uuid显示本地化名称
        return when (this.uuid) {
            "fill" -> getLocalizedString(context,R.string.mood_emotion_calm)
            "happy" -> getLocalizedString(context,R.string.mood_emotion_happy)
            "unhappy" -> getLocalizedString(context,R.string.mood_emotion_unhappy)
            "normal" -> getLocalizedString(context,R.string.mood_emotion_normal)
            "sad" -> getLocalizedString(context,R.string.mood_emotion_sad)
            "ungry" -> getLocalizedString(context,R.string.mood_emotion_neutral)
            "notbad" -> getLocalizedString(context,R.string.mood_emotion_not_bad)
            "dispirited" -> getLocalizedString(context,R.string.mood_emotion_weary)
            else -> this.name // 兜底
        }
    }
    /**
     * Falls back to AppUtils.context whenever context is null.
     */
    companion object{
    // ==== 多语言
    fun getLocalizedString(context: Context?, resId: Int): String = context?.getString(resId)
    ?: AppUtils.context.resources.getString(resId)
    }
}
