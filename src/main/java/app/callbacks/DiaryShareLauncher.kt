/*
 * Builds the long image on the IO dispatcher and, when a file results, opens the picture share
 * screen from whichever activity is on top, passing the file's absolute path under the key
 * PIC_WITHOUT_LOGO_PATH.
 */
package app.callbacks

import android.util.Log
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.PreferenceFactory

class DiaryShareLauncher(
    private val diary: Diary,
    private val activity: DiaryPreviewActivity
) {
    suspend fun launch() {

        val exportFile = withContext(Dispatchers.IO) {
            DiaryLongImageExport(diary, activity).export()
        }
        if (exportFile != null) {
            val absolutePath = exportFile.absolutePath
            val topActivity = com.dylanc.longan.topActivity
            PreferenceFactory.startActivityWithExtras(
                topActivity,
                PicShareActivity::class.java,
                W1_2.x("PIC_WITHOUT_LOGO_PATH" to absolutePath),
                "Intent(this, T::class.java).putExtras(bundle)"
            )
        }
        // The progress dialog is dismissed whether or not an image was produced; a null export
        // opens nothing.
        Log.i("DiaryEditorViewModel", "${Thread.currentThread().name}:图片已生成完毕，可隐藏进度dialog了")
        activity.dismissProgress()
    }
}
