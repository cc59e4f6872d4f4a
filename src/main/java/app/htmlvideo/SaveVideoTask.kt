/*
 * Copies a video into the media store under an app-label-plus-timestamp name, with a MIME type
 * guessed from its extension, and shares sharePath instead if the copy throws.
 */
package app.htmlvideo

import app.common.util.AppContextProvider
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity

class SaveVideoTask (private val videoPath: String,private val activity: VideoPreviewActivity,private val sharePath: String)  {
    fun run() {

        val emptySuffix = ""
        try {
            val dotSuffix = videoPath.substringAfterLast('.', emptySuffix)
            // 1. 识别视频后缀
            // 文件后缀原始数据
            val fileSuffix = videoPath.substringAfterLast('.', emptySuffix)
            val mimeType = if (fileSuffix != emptySuffix) {
                // 2. 根据后缀获取MIME类型
                android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix.lowercase()) ?: "video/*"
            } else {
                // 后缀未知时，使用通用视频MIME类型
                "video/*"
            }
            // For "clip.mp4" this gives ".mp4" and a name like "<app label>_<millis>.mp4"; with no
            // dot nothing is appended.
            val dotSuffixWithDot = if (dotSuffix != emptySuffix) ".$dotSuffix" else emptySuffix

            VideoPreviewActivity.copyVideoToMediaStore(
                activity,
                videoPath,
                "${AppContextProvider.getContext().applicationInfo.loadLabel(AppContextProvider.getContext().packageManager)}_${System.currentTimeMillis()}$dotSuffixWithDot",
                mimeType,
                activity
            )
        } catch (e: Exception) {
            // 复制失败时改为分享
            activity.shareVideo(sharePath)
        }
    }

}
