package com.lp.diary.time.lock.feature.backup

import android.app.Dialog
import android.view.View
import android.view.animation.PathInterpolator
import androidx.work.impl.model.e_2
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import kotlin.jvm.internal.Ref

class DialogClickHandler(
    private val target: Function<*>,
    private val flag: Ref.BooleanRef,
    private val workSpec: e_2,
    private val interpolator: PathInterpolator,
    private val dialog: Dialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // kind 0 casts target to CloudSwitchTask, and any other value casts it to a plain Function0.
        // A target of the wrong type throws ClassCastException on click.
        when (kind) {
            0 -> dismissWithAnimation(flag, workSpec, interpolator, dialog, target as CloudSwitchTask)
            else -> dismissWithAnimation(flag, workSpec, interpolator, dialog, target as Function0<*>)
        }
    }
}


/**
 * Runs once per dialog: the shared [flag] drops a second click. The card held in [holder].b fades
 * and shrinks with [interpolator], then the dialog is dismissed and [action] runs.
 */
internal fun dismissWithAnimation(
    flag: Ref.BooleanRef,
    holder: e_2,
    interpolator: PathInterpolator,
    dialog: Dialog,
    action: Function0<*>
) {
    if (flag.element) return
    flag.element = true
    val card = holder.b as? View
    if (card == null) {
        dialog.dismiss()
        action.invoke()
        return
    }
    card.animate().alpha(0.0f).scaleX(0.97f).scaleY(0.97f).setDuration(160L).setInterpolator(interpolator)
        .withEndAction {
            dialog.dismiss()
            action.invoke()
        }.start()
}
