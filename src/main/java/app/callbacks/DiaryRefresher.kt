/*
 * Reloads one diary by uuid on the IO dispatcher and, only if the preview activity still shows
 * that diary, copies the fresh comments and meta update time onto the current object. It then
 * replaces that object and rebuilds the review footer. A missing row, or a preview that has moved
 * to another diary, leaves the activity untouched.
 */
package app.callbacks

import app.wrapper.DispatchAdapter
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiaryRefresher(
    private val activity: DiaryPreviewActivity,
    private val uuid: String
) {
    suspend fun refresh() {

        val freshDiary: Diary? =
            withContext(Dispatchers.IO) {
                DiaryLoader(uuid).load()
            }

        if (freshDiary != null) {

            activity.currentDiary
                ?.takeIf { it.uuid == uuid }
                ?.let {
                    it.commentsJson = freshDiary.commentsJson
                    it.metaUpdateTime = freshDiary.metaUpdateTime
                }

            if (activity.currentDiary?.uuid == uuid) {

                activity.currentDiary = freshDiary

                activity.editorView
                    ?.addReviewFooter(
                        freshDiary,
                        DispatchAdapter(2, activity)
                    )
            }
        }
    }
}
