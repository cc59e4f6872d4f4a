/*
 * Handles a tap on a saved place in the location picker, in one of two ways picked by mode, and
 * does nothing while the picker's dialog is busy. Mode 0 goes back, stores the place as the rename
 * target, seeds both draft and input with its label, stops locating and switches the panel to
 * RENAME. Any other mode marks the dialog busy and launches a PlaceUsageUpdater for the place in
 * the activity's lifecycleScope.
 */
package com.lp.diary.time.lock.feature.editor.style

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.view.View
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.editor.style.DiaryScreen as AliyunLoginSession

class PlaceActionListener(
    val owner: LocationPickerPanel,
    val place: NamedPlace,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val panel = owner
                if (panel.dialog.busy) return
                panel.goBack()
                val target = place
                val selection = LocationSelection(target.placeUuid, target.name, target.position)
                panel.renameTarget = selection
                val label = panel.placeLabel(selection)
                panel.renameDraft = label
                panel.nameInput = label
                panel.cancelLocating()
                LocationPickerPanel.changeMode(panel, AliyunLoginSession.RENAME, null, 6)
            }

            else -> {
                val panel = owner
                if (panel.dialog.busy) return
                // Raised before the launch so a second tap returns at the busy check; it is not
                // lowered here.
                panel.dialog.setBusy(true)
                val lifecycleScope = panel.activity.lifecycleScope
                val target = place
                lifecycleScope.launch(block = PlaceUsageUpdater(panel, target, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
            }
        }
    }
}
