package app.callbacks

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity

/**
 * The preview menu's save-as-image (PreviewActionLambda kind 7): the diary is drawn into a long
 * image and handed to the picture share screen; the progress dialog goes when it is done.
 */
internal class PreviewSaveCoroutine(private val diary: Diary, private val activity: DiaryPreviewActivity) {
    suspend operator fun invoke() {
        DiaryShareLauncher(diary, activity).launch()
    }
}
