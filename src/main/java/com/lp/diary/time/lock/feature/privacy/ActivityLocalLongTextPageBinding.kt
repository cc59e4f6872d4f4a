package com.lp.diary.time.lock.feature.privacy

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.lp.common.uimodule.textpage.LongTextPageView
import com.lp.common.uimodule.view.CommonCloseTopBar

/** View binding of activity_local_long_text_page: the text page and the top bar. */
class ActivityLocalLongTextPageBinding(
    val rootLayout: ConstraintLayout,
    val textPage: LongTextPageView,
    val topBar: CommonCloseTopBar,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
