package com.lp.diary.time.lock.feature.toolbar

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel

/**
 * Follows the host activity's pause and resume for an editor tool. [kind] 1: a LocationPickerPanel
 * stops locating on pause and re-reads the auto-location setting on resume (permission may have
 * changed meanwhile). [kind] 2: an InputToolBar drops a pending selection on pause and refreshes
 * its premium hint on resume.
 */
class ToolbarLifecycleObserver(private val kind: Int, private val target: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            1 -> {
                val panel = target as LocationPickerPanel
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> panel.cancelLocating()
                    Lifecycle.Event.ON_RESUME -> panel.refreshAutoLocation()
                    else -> {}
                }
            }
            else -> {
                val toolBar = target as InputToolBar
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> toolBar.cancelPendingSelection()
                    Lifecycle.Event.ON_RESUME -> toolBar.updateHintVisibility()
                    else -> {}
                }
            }
        }
    }
}
