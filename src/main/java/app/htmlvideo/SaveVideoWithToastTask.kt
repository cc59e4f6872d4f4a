/*
 * Runs the video save on the IO dispatcher, then shows a success toast on the calling coroutine's
 * context.
 */
package app.htmlvideo

import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.ns.yc.yccustomtextlib.R
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveVideoWithToastTask (private val videoPath: String,private val activity: VideoPreviewActivity,private val sharePath: String)  {
        suspend fun run() {
            withContext(Dispatchers.IO) {
                SaveVideoTask(videoPath, activity, sharePath).run()
            }
            // Shown even when the save fell back to sharing, because SaveVideoTask catches its own
            // exceptions.
            ToastHelper.showSuccess(f.k(R.string.save_success), false)
        }

}
