/*
 * Callback that writes its result into the shared holder, with one of three bodies picked by mode.
 * Mode 0 stores a file list. Mode 1 keeps whichever download request has the newest bundle update
 * time. Other modes map each diary's day to its first media file. The holder's element must
 * already have the type that mode expects, or a cast throws.
 */
package app.diary.sync

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.sync.DownloadRequest
import java.io.File
import kotlin.jvm.internal.Ref.ObjectRef
import app.common2.DateTimeHelper

/**
 * One-argument callback that records its result in [holder]; [mode] selects which body runs.
 */
class DiaryFileLambda(
    val holder: ObjectRef<Any?>,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (mode) {
        0 -> {
            holder.element = p1 as List<File?>
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "singleShareFile:$p1", "exportFile")
            Unit
        }
        1 -> {
            p1 as DownloadRequest
            val a = p1.bundle.updateTime
            // With nothing held, b is -1, so any update time of 0 or more wins. Equal times (held
            // 100, new 100) return false and keep the held request.
            val b = (holder.element as DownloadRequest?)?.bundle?.updateTime ?: -1L
            if (a <= b)
                false
            else {
                //保留较新的一项，并删除被替换项的文件
                (holder.element as DownloadRequest?)?.file?.delete()
                holder.element = p1
                true
            }
        }
        else -> {
            p1 as Diary
            val key: Long = DateTimeHelper.dayStartMillis(p1.suitShowTime)
            //若该日期已有文件，则不再更新
            if (!(holder.element as MutableMap<Long, File>).containsKey(key)) {
                // Diaries of one day share the key, so the first of them with media decides that
                // day's file. A diary with no media adds nothing, which leaves the day open for a
                // later diary.
                LocalFileHelper.listMediaFiles(p1.uuid, p1.picNames)
                    .firstOrNull()?.also {
                        val h = (holder.element as MutableMap<Long, File>)
                        h.put(key, it)
                    }
            }
            Unit
        }
    }
}
