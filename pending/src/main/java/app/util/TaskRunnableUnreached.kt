// Int-tag branches moved verbatim out of TaskRunnable.kt: no call site
// constructs these types and they name classes that exist nowhere. This file stays in pending.
//
package app.util

import com.alicloud.databox.opensdk.Consumer
import garrofen.download.SimpleTaskState
import garrofen.download.DownloadTask
import data.Link
import picker.ChipPicker
import picker.PickerItem
import session.SessionController
import tracking.TrackEntry
import tracking.TrackKey
import tracking.Tracker
import callbacks.ListenerAdapter
import progress.ProgressState
import recorder.RecordPanel
import sound.ProgressAnimator
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.tencent.mm.opensdk.modelbiz.a_2

// TaskRunnable.run(): types 0, 5, 6, 28
private fun TaskRunnable.unreached() {
        when (type) {
            0 -> {
                val target = ((payload as Relay).link as Link).target as ActionTarget?
                if (target != null) {
                    target.handler.trigger()
                }
            }
            5 -> {
                val e5 = payload as ProgressAnimator
                val s1 = "完成后再显示300毫秒 resultSuccess:" + e5.resultSuccess + " resultFile:" + e5.resultFile
                a_2.s(Thread.currentThread().name, ":", s1, "SoundRecordView")
                val success = e5.resultSuccess
                val filePath = e5.resultFile
                (e5.owner.view as SoundRecordView).apply {
                    // Progress is set to full whether or not recording succeeded. The upload below
                    // needs success, a file path and a view that is not released.
                    progressState.i(ProgressState(recordId, 1.0f, null, System.currentTimeMillis(), false, true, null, 68))
                    if (success && filePath != null && !released) {
                        val listener = recordListener
                        if (listener != null) {
                            ((listener as ListenerAdapter).target as RecordPanel).uploader?.send(filePath)
                        }
                    }
                }
            }
            6 -> {
                val scroll = payload as ChipPicker
                val items = scroll.config.source.items as ArrayList<*>
                var index = 0
                var matched = false
                for (item in items) {
                    if ((item as PickerItem).id == scroll.selection.id) {
                        matched = true
                        break
                    }
                    index++
                }
                // A selection not found among the items scrolls to the first one.
                if (!matched) {
                    index = -1
                }
                if (index < 0) {
                    index = 0
                }
                // Example at one pixel per dp: index 3 in a 300 px view gives 252 - (300 - 78) / 2
                // = 141. Negative offsets are clamped to 0 below.
                val offset = scroll.dpToPx(index * 84) - (scroll.scrollView.width - scroll.dpToPx(78)) / 2
                scroll.scrollView.scrollTo(if (offset < 0) 0 else offset, 0)
            }
            28 -> {
                val controller = payload as SessionController
                controller.prepare()
                val tracker = controller.registry as Tracker
                // With no selected keys, every tracked entry is refreshed. Selected keys the
                // tracker no longer holds are skipped.
                val selectedKeys = controller.selectedKeys as HashSet<*>?
                synchronized(tracker.lock) {
                    for (key in selectedKeys ?: tracker.entries.keys) {
                        val trackKey = key as TrackKey
                        if (tracker.entries.containsKey(trackKey)) {
                            tracker.refresh(tracker.entries[trackKey] as TrackEntry)
                        }
                    }
                }
            }
        }
}

// TaskRunnable.run(): type 25, built only by cloud/alvania/DownloadCallback (which nothing builds);
// its download classes (garrofen.download) exist nowhere
private fun TaskRunnable.unreachedDownload() {
    when (type) {
            25 -> {
                val holder = payload as DownloadTask
                // Every listener hears that the download is waiting to run.
                holder.listeners.forEach { (it as Consumer<Any?>).accept(SimpleTaskState.WAITING) }
            }
    }
}
