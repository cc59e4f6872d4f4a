/*
 * Loads the mood being edited on the IO dispatcher and fills the create screen's name field, score
 * slider, icon grid, color grid and preview from it, then sets isEditDataLoaded. If no mood comes
 * back or loading throws, it logs and finishes the activity, but cancellation is rethrown.
 */
package app.mood2

import android.util.Log
import android.widget.EditText
import app.diary.model.MoodInfo
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.mood.MoodScoreSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.PreferenceFactory
import java.util.concurrent.CancellationException

/**
 * 加载待编辑的心情，并回填到界面
 */
suspend fun loadMoodForEditTask(activity: CustomMoodCreateActivity, moodId: String) {
    try {
        // MoodLookupJob runs as the coroutine body on the IO dispatcher, and its result is cast to
        // a nullable MoodInfo, so null means the id was not found.
        val moodInfo = withContext(Dispatchers.IO,
            MoodLookupJob(moodId)
        ) as MoodInfo?
        if (moodInfo != null) {
            val loadMsg = "加载待编辑心情: ${moodInfo.name}, score: ${moodInfo.score}, icon: ${moodInfo.coreFileName}, color: ${moodInfo.moodColor}"
            Log.i("CustomMoodCreateActivity", "${Thread.currentThread().getName()}:$loadMsg")

            activity.originalDisplayName = moodInfo.getDisplayName(null)
            activity.originalIcon = moodInfo.coreFileName
            var originColor = moodInfo.moodColor
            // A stored #FCDBDB is replaced by #E7DDF4, both for originalColor here and again
            // before the color grid selection below.
            if (originColor.equals("#FCDBDB", ignoreCase = true)) originColor = "#E7DDF4"
            activity.originalColor = originColor

            (activity.binder.inputView as EditText).setText(activity.originalDisplayName)

            activity.moodScore = moodInfo.score
            // 分数 -1.5..1.5 映射到 -100..100
            val progress = ((activity.moodScore + 1.5f) / 3.0f * 200 - 100).toInt()
            (activity.binder.viewM as MoodScoreSelector).setScore(progress)

            // Only names of the form line_core_mood_N with N from 1 to 30 select an icon. For
            // example, line_core_mood_7 selects icon 7, and any other name leaves the grid
            // unselected.
            val numStr = moodInfo.coreFileName.replace("line_core_mood_", "")
            val iconNumber = numStr.toIntOrNull()
            if (iconNumber != null && iconNumber in 1..30) {
                activity.selectedIcon = IconItem(moodInfo.coreFileName, iconNumber)
                activity.iconAdapter.selectIcon(moodInfo.coreFileName)
            }

            var moodColor = moodInfo.moodColor
            if (moodColor.equals("#FCDBDB", ignoreCase = true)) moodColor = "#E7DDF4"
            activity.colorAdapter.selectColor(moodColor)
            val selectedColorList = activity.colorAdapter.selectedIndex
            // The bounds check turns any index outside the colors list, such as -1, into a null
            // selectedColor.
            activity.selectedColor = if (selectedColorList >= 0 && selectedColorList < activity.colorAdapter.colors.size) {
                activity.colorAdapter.colors[activity.colorAdapter.selectedIndex]
            } else {
                null
            }

            activity.loadPreviewIcon()
            activity.isEditDataLoaded = true
        } else {
            val errorMsg = "未找到待编辑的心情: $moodId"
            Log.e("CustomMoodCreateActivity", "${Thread.currentThread().getName()}:$errorMsg localizedMessage:${null}")
            activity.finish()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val errorMsg = PreferenceFactory.buildErrorMessage("加载待编辑心情失败: ", e.message, "content")
        PreferenceFactory.logError(Thread.currentThread().getName(), ":", errorMsg, " localizedMessage:null", "CustomMoodCreateActivity")
        activity.finish()
    }
}
