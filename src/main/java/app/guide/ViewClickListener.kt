/*
 * Forwards a tips click to the wrapped view as a performed click; shown and dismissed events are
 * ignored.
 */
package app.guide

import android.view.View
import app.tips.TipsListener
import app.tips.TipsTarget

class ViewClickListener(private val targetView: View) : TipsListener {
    override fun onTargetShown(lastTarget: TipsTarget) {
    }

    override fun onTipsClicked() {
        targetView.performClick()
    }

    override fun onTargetDismissed(lastTarget: TipsTarget) {
    }
}
