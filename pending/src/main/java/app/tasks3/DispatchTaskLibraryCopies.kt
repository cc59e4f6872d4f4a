// DispatchTask's int-tag branches and members that copy library internals or that nothing reaches,
// moved verbatim out of DispatchTask.kt (which fails on these tags with an error naming this file).
// No call site in src/main/java, stubs/ or pending/ reaches them, so this file stays out of the
// build.
//
package app.tasks3

import androidx.fragment.app.l0_2
import androidx.fragment.app.q0_2
import androidx.fragment.app.w0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.comment.CommentImageStore
import app.common.ListenerSet
import app.diary.util2.DiaryUtils
import app.glass.DialogHelper
import java.util.concurrent.Executor
import app.sound.RecordMergeListener
import appinfo.AppInfoUtil
import com.airbnb.lottie.k_2
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.CloudJsonParser
import java.io.File

// DispatchTask: tag 0, which no call site constructs
private fun DispatchTask.copyTag0(): Any? = when (kind) {
            0 -> {
                val success = this.flag
                val task = this.second as CloudJsonParser
                val sb2 = StringBuilder("notifyMergeComplete onMergeComplete 1 success:")
                sb2.append(success)
                sb2.append(" recordMergeListener:")
                sb2.append(task.recordMergeListener)
                AppInfoUtil.log("c", sb2.toString())
                val listener: RecordMergeListener = task.recordMergeListener
                val file = this.first as File
                DiaryUtils.logWarning("SoundRecordView", "onMergeComplete success:" + success + " file:" + file)
                // The listener's delegate must be a SoundRecordView, or this cast throws.
                val dialogHelper: DialogHelper? = (listener.delegate as SoundRecordView).dialogHelper
                if (dialogHelper != null) {
                    DiaryUtils.logWarning("SoundRecordView", "进度优化器  complete isStarted:" + dialogHelper.isStarted + " isCompleted:" + dialogHelper.isCompleted)
                    val isStarted = dialogHelper.isStarted
                    // Only the first completion after start is stored; later calls leave the
                    // earlier success and file in place.
                    if (isStarted && !dialogHelper.isCompleted) {
                        dialogHelper.isCompleted = true
                        dialogHelper.resultSuccess = success
                        dialogHelper.resultFile = file
                        DiaryUtils.logWarning("SoundRecordView", "进度优化器  complete isStarted:" + isStarted + " isCompleted:true resultSuccess:" + success + " resultFile:" + file)
                    }
                }
                val sb4 = StringBuilder("notifyMergeComplete onMergeComplete 2 success:")
                sb4.append(success)
                sb4.append(" recordMergeListener:")
                val listener2 = task.recordMergeListener
                sb4.append(listener2)
                AppInfoUtil.log("c", sb4.toString())
            }
    else -> null
}

// DispatchTask: tag 1, which no call site constructs
private fun DispatchTask.copyTag1(): Any? = when (kind) {
            1 -> {
                val exitingRecord = this.first as w0_2
                val enteringRecord = this.second as w0_2
                val summary: q0_2? = l0_2.a
                // True picks the entering record's callback, false the exiting one's.
                if (this.flag) {
                    enteringRecord.c.getEnterTransitionCallback()
                } else {
                    exitingRecord.c.getEnterTransitionCallback()
                }
            }
    else -> null
}

// Members of DispatchTask moved verbatim; nothing reaches them
private class DispatchTaskCopies(val kind: Int, val first: Any, val second: Any, var flag: Boolean) {
    constructor(store: CommentImageStore, resultCallback: Executor) {
        this.kind = 3
        this.second = store
        this.flag = false
        this.first = resultCallback
    }

    constructor(recordMergeEntry: CloudJsonParser, success: Boolean, file: File) {
        this.kind = 0
        this.second = recordMergeEntry
        this.flag = success
        this.first = file
    }

    constructor(backupRecord: w0_2, backupRecord2: w0_2, useEntering: Boolean, listenerSet: ListenerSet) {
        this.kind = 1
        this.first = backupRecord
        this.second = backupRecord2
        this.flag = useEntering
    }

}
