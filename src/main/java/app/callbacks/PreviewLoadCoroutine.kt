package app.callbacks

import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PreviewLoadCoroutine(private val `$activity`: DiaryPreviewActivity) {
    suspend operator fun invoke(): Unit {
        // The query runs on the IO dispatcher, and showDiaries runs back on the caller's context.
        val list = withContext(Dispatchers.IO) {
            ListLoadCoroutine()()
        }
        `$activity`.showDiaries(list)
        return Unit
    }
}
