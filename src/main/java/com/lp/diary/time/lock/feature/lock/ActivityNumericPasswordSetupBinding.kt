package com.lp.diary.time.lock.feature.lock

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.lp.common.uimodule.view.CommonCloseTopBar

/**
 * View binding of the PIN setup layout (NumericPasswordSetupActivity): the prompt, the keypad, the
 * notice line and the top bar.
 */
class ActivityNumericPasswordSetupBinding(
    val rootLayout: LinearLayout,
    val tvSubtitle: TextView,
    val inputView: NumericPasswordInputView,
    val tvError: TextView,
    val topBar: CommonCloseTopBar,
) : ViewBinding {
    override fun getRoot(): View = rootLayout
}
