package com.lp.diary.time.lock.feature.dialog

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import bind.BindCallbacks
import com.drake.brv.BindingAdapter
import kotlin.jvm.internal.Ref
import app.mine.HeadIconData

/**
 * Setup block of the head info dialog's list: registers the item layout and the bind callback.
 */
internal class HeadInfoSetup(
    private val dataRef: Ref.ObjectRef<*>,
    private val selectionRef: Ref.ObjectRef<*>,
    private val activity: Activity,
    private val editText: EditText
) : Function2<BindingAdapter, RecyclerView, Unit> {

    /**
     * Only HeadIconData items get a layout in this block.
     */
    override fun invoke(adapter: BindingAdapter, view: RecyclerView) {
        adapter.addType<HeadIconData>(2131558583)
        // The callback gets the same refs, so changes it makes to data or selection are seen by
        // every holder.
        adapter.d = BindCallbacks(dataRef, selectionRef, activity, editText, 7)
    }
}
