/*
 * After a 150 ms delay, the preview pager keeps one neighbouring page on each side alive.
 */
package app.callbacks

import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.delay

class PreviewOffscreenWarmup(private val activity: DiaryPreviewActivity) {
    suspend fun run() {
        delay(150)
        activity.binder.pager.offscreenPageLimit = 1
    }
}
