/*
 * Saves the mood from the create screen. After a gate check, it either updates an existing mood
 * inside one database transaction or inserts a new custom mood. Unless the screen was opened from
 * mood management, it then starts a cloud sync, and on the main thread it sets RESULT_OK and
 * finishes. Early exits (gate dialog, mood not found, mood limit) return without finishing. Any
 * exception is logged and shown as a failure toast.
 */
package app.mood2

import android.app.Activity
import android.util.Log
import app.dialog2.TaskDispatcher
import app.feature.AppBridge
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.diary.model.MoodInfo
import app.toast.ToastHelper
import androidx.work.impl.model.f
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layout.PreferenceFactory
import mood.loader.MoodLoaderManager
import java.util.UUID
import java.util.concurrent.Callable

/**
 * 保存心情：编辑模式下更新已有心情，否则新建自定义心情
 */
suspend fun saveMoodTask(
    activity: CustomMoodCreateActivity,
    title: String,
    score: Float,
    icon: String,
    color: String,
    changeText: Boolean,
    changeIcon: Boolean,
    changeColor: Boolean
) {
    try {
        // When shouldBypassInit is false, nothing is saved and a prompt dialog is shown instead.
        // The dialog carries the invalid-UUID text only when isUuidValid is false.
        if (!ErrorReporter.getInstance().shouldBypassInit()) {
            withContext(Dispatchers.Main) {
                AppDialogs.showPromptDialogWithText(
                    4,
                    activity,
                    TaskDispatcher(17, activity),
                    if (activity.isUuidValid) null else f.k(R.string.dialog_uuid_invalid_desc)
                )
            }
            return
        }

        val database = AppBridge.getDatabase()
        val moodDataAccess = database.moodDataAccess()
        val now = System.currentTimeMillis()

        // The update path needs both isEditMode and a non-empty moodUuid; if either is missing,
        // the code takes the create path.
        if (activity.isEditMode && !activity.moodUuid.isNullOrEmpty()) {
            // The lookup and the write share one transaction, and the Callable returns false only
            // when no active mood has this UUID.
            val success = database.runInTransaction(Callable {
                val existingMood = moodDataAccess.findActiveMoodByUuid(activity.moodUuid!!)
                val updated: Boolean
                if (existingMood == null) {
                    updated = false
                } else {
                    val existingType = existingMood.type
                    // Each field whose change flag is false keeps its stored value, and the type 0
                    // stored name and score are left as they are.
                    if (existingType == 0) {
                        // 内置心情：只覆盖名称、图标和颜色
                        var newName = if (changeText) title else null
                        var newIcon = if (changeIcon) icon else null
                        var newColor = if (changeColor) color else null
                        if (newName == null) newName = existingMood.nameOverride
                        if (newIcon == null) newIcon = existingMood.coreFileName
                        if (newColor == null) {
                            newColor = existingMood.moodColor
                        }
                        // If name and icon are unchanged and the colors match after mapping
                        // #FCDBDB to #E7DDF4 on both sides, the write is skipped but still counts
                        // as success. For example, a stored #fcdbdb matches a new #E7DDF4.
                        if (newName == existingMood.nameOverride && newIcon == existingMood.coreFileName) {
                            val displayColor = if (newColor.equals("#FCDBDB", ignoreCase = true)) "#E7DDF4" else newColor
                            var originalColor = existingMood.moodColor
                            if (originalColor.equals("#FCDBDB", ignoreCase = true)) {
                                originalColor = "#E7DDF4"
                            }
                            if (displayColor.equals(originalColor, ignoreCase = true)) {
                                return@Callable true
                            }
                        }
                        existingMood.nameOverride = newName
                        existingMood.coreFileName = newIcon
                        existingMood.moodColor = newColor
                        // The timestamp always moves forward: a stored 1000 with a clock reading
                        // of 900 becomes 1001.
                        existingMood.contentUpdateTime = maxOf(now, existingMood.contentUpdateTime + 1)
                    } else {
                        // Other types take all submitted values regardless of the change flags,
                        // and lastUpdateTime is advanced the same way.
                        existingMood.name = title
                        existingMood.score = score
                        existingMood.coreFileName = icon
                        existingMood.moodColor = color
                        existingMood.lastUpdateTime = maxOf(now, existingMood.lastUpdateTime + 1)
                    }
                    moodDataAccess.updateMood(existingMood)
                    updated = true
                }
                updated
            })
            // This branch runs only when the mood was not found; the error toast is shown and the
            // activity stays open.
            if (!success) {
                val msg = "未找到待编辑的心情: ${activity.moodUuid}"
                Log.e("CustomMoodCreateActivity", "${Thread.currentThread().name}:$msg localizedMessage:${null}")
                withContext(Dispatchers.Main) {
                    ToastHelper.showError(f.k(R.string.toast_load_mood_failed), false)
                }
                return
            }
        } else {
            val totalCount = MoodLoaderManager.getMoodsFromCache().size
            // When MoodLoaderManager's cache holds 80 or more moods, an info dialog is shown
            // instead of inserting.
            if (totalCount >= 80) {
                withContext(Dispatchers.Main) {
                    AppDialogs.showInfoDialog(activity)
                }
                return
            }
            // An empty result yields null, so the first mood gets sortNum 0; otherwise the new
            // mood sorts after the current maximum.
            val maxSortNum = moodDataAccess.findMaxSortNum() ?: -1
            val newUuid = UUID.randomUUID().toString()
            // New moods are stored as type 1 with status 1, so a later edit takes the
            // full-overwrite branch.
            val customMood = MoodInfo(
                id = null,
                name = title,
                sortNum = maxSortNum + 1,
                lastUpdateTime = now,
                uuid = newUuid,
                status = 1,
                score = score,
                type = 1,
                coreFileName = icon,
                moodColor = color
            )
            moodDataAccess.insertMood(customMood)
            ErrorReporter.getInstance().getEventTracker()
            Log.i("CustomMoodCreateActivity", "${Thread.currentThread().name}:创建心情成功: ${customMood.name}, uuid: $newUuid")
        }

        // When opened from the management screen, this task starts no sync.
        if (activity.isFromManage) {
            Log.i("CustomMoodCreateActivity", "${Thread.currentThread().name}:从管理界面创建/编辑心情，由管理界面统一触发通知")
        } else {
            Log.i("CustomMoodCreateActivity", "${Thread.currentThread().name}:从其他界面创建/编辑心情，触发云端同步（自动通知已由Flow处理）")
            val scope = GlobalScope
            // Because it runs in GlobalScope, the sync is not tied to the activity and keeps going
            // after the finish below.
            scope.launch(Dispatchers.IO) {
                CloudSyncScheduler.triggerExtraSync()
            }
        }

        withContext(Dispatchers.Main) {
            // Only a newly created mood gets a success toast; an edit finishes silently with
            // RESULT_OK.
            if (!activity.isEditMode) {
                ToastHelper.showSuccess(f.k(R.string.toast_mood_save_success), false)
            }
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    } catch (e: Exception) {
        val errorMsg = PreferenceFactory.buildErrorMessage("保存心情失败: ", e.message, "content")
        PreferenceFactory.logError(Thread.currentThread().name, ":", errorMsg, " localizedMessage:null", "CustomMoodCreateActivity")
        withContext(Dispatchers.Main) {
            // The update or save failure text is chosen by isEditMode.
            val resId = if (activity.isEditMode) R.string.toast_mood_update_failed else R.string.toast_mood_save_failed
            ToastHelper.showError(f.k(resId), false)
        }
    }
}
