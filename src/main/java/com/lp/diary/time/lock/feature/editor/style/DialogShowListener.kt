/*
 * Forwards the dialog's show event to loadStylesAndObserve, passing on the coroutine scope,
 * adapter, views, selected ids and the three Ref holders it was built with. The holders are the
 * same objects the creator keeps, so any value stored in their element fields during loading is
 * also seen by the code that built this listener.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.NoteBookSettings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class DialogShowListener(
    private val selectionRef: Ref.ObjectRef<Job>,
    private val scope: CoroutineScope,
    private val adapterHolder: DiaryAttributeDialog,
    private val dialogRef: Ref.ObjectRef<List<NoteBookSettings>>,
    private val pendingRef: Ref.ObjectRef<Map<String, Int>>,
    private val controller: StyleOptionAdapter,
    private val recyclerView: RecyclerView,
    private val container: FrameLayout,
    private val titleView: TextView,
    private val selectedIds: Set<String>,
) : DialogInterface.OnShowListener {
    /**
     * This fires each time the dialog is shown, so showing it again starts a new load with the
     * same holders and views.
     */
    override fun onShow(dialogInterface: DialogInterface) {
        loadStylesAndObserve(
            selectionRef = selectionRef,
            scope = scope,
            adapterHolder = adapterHolder,
            dialogRef = dialogRef,
            pendingRef = pendingRef,
            controller = controller,
            recyclerView = recyclerView,
            container = container,
            titleView = titleView,
            selectedIds = selectedIds,
        )
    }
}
