package app.renmedex

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * A button of the background-run guide (RenmeDexGuide.showGuideIfNeeded): records which button was
 * pressed ([which] 0 is the primary "open settings" button, 1 the secondary one) in [choice], which
 * the guide's dismiss listener hands on, and closes the dialog.
 */
class GuideButtonClickListener(
    private val choice: Ref.ObjectRef<Any?>,
    private val dialog: Dialog,
    private val which: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        choice.element = which
        dialog.dismiss()
    }
}
