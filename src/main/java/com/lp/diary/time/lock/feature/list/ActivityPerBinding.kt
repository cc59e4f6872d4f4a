package com.lp.diary.time.lock.feature.list

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** View binding of activity_per (PerActivity): the root, the payment panel, the list, the divider. */
class ActivityPerBinding(
    val rootLayout: ConstraintLayout,
    val pannel: CommonBtnPannel,
    val recycler: RecyclerView,
    val dividerView: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
