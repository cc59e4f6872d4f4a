package app.diary.importer

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.diary.util2.DiaryUtils

/**
 * The delayed step of CommonUtils.launchPickerSafely: posted on the main looper, it opens the
 * picker through [callback] unless the activity went away in the meantime. [sessionId] tags the
 * log lines so they match the ones written before the delay.
 */
class PickerLaunchTask(
    val sessionId: Long,
    val activity: AppCompatActivity,
    val callback: Function0<Any?>,
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) {
            DiaryUtils.logDebug("MediaPickerHelper", "[$sessionId] Activity 已销毁或正在销毁，取消启动")
            return
        }
        try {
            Log.i("MediaPickerHelper", "[$sessionId] 启动选择器")
            callback.invoke()
        } catch (e: Exception) {
            DiaryUtils.logException(e, "MediaPickerHelper", "[$sessionId] ❌ 启动选择器失败: ${e.message}")
        }
    }
}
