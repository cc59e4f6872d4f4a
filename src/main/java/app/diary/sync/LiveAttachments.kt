/*
 * Guards Live_<n> folders whose asset has motion inside a diary's directory. The singleton's
 * monitor serializes copying folders in, arbitrary work passed to runSynchronized and, in
 * DiaryDraftSaver.deleteAttachment, deleting them. The companion checks media references and
 * validates a directory's Live entries.
 */
package app.diary.sync

import app.bundle.openAsset
import app.common.util.ColorResolver
import org.json.JSONException
import org.jsoup.Jsoup
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

class LiveAttachments {

    companion object {
        /**Live Attachment directory name pattern (Live_<index>), index starts at 0.*/
        @JvmField
        val liveDirPattern = Regex("Live_(0|[1-9][0-9]*)")

        /**单例*/
        @JvmField
        val instance = LiveAttachments()

        /**这张图片是否被记录在日记内容或已有媒体列表中*/
        @JvmStatic
        fun containsMediaName(mediaName: String?, richContent: String, mediaNames: String): Boolean {
            // split always yields at least one item; a null name matches no item and no src value,
            // so the result is false.
            val list = mediaNames.split(",")
            if (list.isNotEmpty()) {
                list.forEach {
                    if (it == mediaName) {
                        return true
                    }
                }
            }
            //即使文件列表里面没有，也要检查一下内容里面有没有包含
            val parse = Jsoup.parse(richContent)
            // Falls back to any element with a src attribute whose value is exactly the name.
            return parse.select("[src]").any { it.attr("src") == mediaName }
        }

        /** 校验日记目录下的 Live 附件 */
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun validateLiveAttachments(diaryDirectory: File, deletedRichContentPicName: Set<String>?) {
            for (child in diaryDirectory.listFiles() ?: emptyArray()) {
                // With a name set, only the listed entries are checked; null checks every entry.
                if (deletedRichContentPicName != null && child.name !in deletedRichContentPicName) {
                    continue
                }
                val hasStaticAsset = child.name.startsWith(".asset-")
                // An .asset- entry means a write has not finished, so validation fails with
                // IOException.
                if (hasStaticAsset) throw IOException("Live attachment write in progress")
                if (child.name matches liveDirPattern) {
                    if (!child.isDirectory) throw IllegalArgumentException("Live attachment must be a directory")
                    if (!(child.name matches liveDirPattern)) throw IllegalArgumentException("Not a diary live attachment")
                    if (!openAsset(child).hasMotion) throw IllegalArgumentException("Static asset stored as live attachment")
                }

            }
        }
    }

    /**
     * 将 Live 附件目录复制到日记目录下，返回新目录
     */
    @Synchronized
    fun saveLiveAttachment(sourceFolder: File, diaryUUID: String): File {
        val metadata = openAsset(sourceFolder)
        if (!metadata.hasMotion) throw IllegalArgumentException("Static images must use savePic2Local")
        val diaryDir = File(LocalFileHelper.getDiaryDirectoryPath(diaryUUID, true))
        if (!diaryDir.isDirectory && !diaryDir.mkdirs()) throw IOException("Cannot create diary directory")
        var index = 0
        // Takes the lowest free index: with Live_0 and Live_2 present, the copy goes to Live_1.
        while (File(diaryDir, "Live_$index").exists()) index++
        val target = File(diaryDir, "Live_$index")
        ColorResolver.copyFolder(sourceFolder, target)
        return target
    }

    @Synchronized
    fun <R> runSynchronized(action: () -> R): R {
        return action.invoke()
    }

}
