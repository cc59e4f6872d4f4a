// Int-tag branches moved verbatim out of TaskRunnable.kt (move-aside policy): no call site
// constructs these types and they name classes that exist nowhere. This file stays in pending.
//
package app.util

import data.Link
import picker.ChipPicker
import picker.PickerItem
import session.SessionController
import tracking.TrackEntry
import tracking.TrackKey
import tracking.Tracker

// TaskRunnable.run(): types 0, 6, 28
private fun TaskRunnable.unreached() {
        when (type) {
            0 -> {
                val target = ((payload as Relay).link as Link).target as ActionTarget?
                if (target != null) {
                    target.handler.trigger()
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
