package com.lp.diary.time.lock.feature.backup

import android.app.Dialog
import android.view.View
import android.view.animation.PathInterpolator
import androidx.work.impl.model.e_2
import app.bridge.ItemTransform
import com.lp.diary.time.lock.data.cloud.CloudDialogAction
import dialogs.dismissWithAnimation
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
        // kind 0 casts target to CloudDialogAction, and any other value casts it to ItemTransform.
        // A target of the wrong type throws ClassCastException on click.
        when (kind) {
            0 -> dismissWithAnimation(flag, workSpec, interpolator, dialog, target as CloudDialogAction)
            else -> dismissWithAnimation(flag, workSpec, interpolator, dialog, target as ItemTransform)
        }
    }
}
