// Library copies moved verbatim out of ClickDispatcher: the click
// handlers of Material's SideSheetDialog (17), date picker toggle (25) and text field end icons
// (26-28) and of media3's PlayerControlView menus (19-23). No caller in the tree builds a
// ClickDispatcher with these tags. Stays in pending.
package app.ui.clicks

import android.view.View
import android.text.method.PasswordTransformationMethod
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.x_2
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.l_2
import androidx.media3.ui.o_2
import androidx.media3.ui.w_2
import com.google.android.material.datepicker.t_2
import com.google.android.material.sidesheet.SideSheetDialog
import com.google.android.material.textfield.r_2
import G2.h_2

private class ClickDispatcherLibraryCopies(val kind: Int, val target: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            17 -> {
                val anchor = target as SideSheetDialog
                if (anchor.d && anchor.isShowing) {
                    // windowCloseOnTouchOutside is read once and cached in e, with f marking it as
                    // read. It defaults to true when the theme does not set it.
                    if (!anchor.f) {
                        val styles = anchor.context
                            .obtainStyledAttributes(intArrayOf(android.R.attr.windowCloseOnTouchOutside))
                        anchor.e = styles.getBoolean(0, true)
                        styles.recycle()
                        anchor.f = true
                    }
                    if (anchor.e) {
                        anchor.cancel()
                    }
                }
            }
            19 -> {
                val anchor = target as PlayerControlView
                anchor.o(!anchor.Q2)
            }
            20 -> {
                val anchor = target as androidx.media3.ui.g
                val controlView = anchor.c
                val player = controlView.P2
                if (player != null && (player as Lc.c_2).D(29)) {
                    val current = (controlView.P2 as x_2).A0()
                    val samePlayer = controlView.P2
                    val parameters = current as h_2
                    val builder = DefaultTrackSelector.Parameters.Builder(parameters)
                    builder.b(1)
                    builder.i(1, false)
                    val updated = builder.a()
                    (samePlayer as x_2).Q0(updated)
                    val offLabel = controlView.resources.getString(2131952578)
                    controlView.m.b[1] = offLabel
                    controlView.r.dismiss()
                }
            }
            21 -> {
                val anchor = target as l_2
                val position = anchor.bindingAdapterPosition
                val controlView = anchor.d
                val self = controlView.R
                // Positions 0 and 1 open a further choice, and any other position closes the menu.
                when (position) {
                    0 -> {
                        controlView.e(controlView.n, self)
                    }
                    1 -> {
                        controlView.e(controlView.p, self)
                    }
                    else -> {
                        controlView.r.dismiss()
                    }
                }
            }
            22 -> {
                val anchor = target as o_2
                val controlView = anchor.c
                val player = controlView.P2
                if (player != null && (player as Lc.c_2).D(29)) {
                    val current = (controlView.P2 as x_2).A0()
                    val samePlayer = controlView.P2
                    val parameters = current as h_2
                    val builder = DefaultTrackSelector.Parameters.Builder(parameters)
                    builder.b(3)
                    builder.d()
                    builder.f()
                    builder.h()
                    val updated = builder.a()
                    (samePlayer as x_2).Q0(updated)
                    controlView.r.dismiss()
                }
            }
            23 -> {
                val anchor = target as w_2
                // g() runs for every click. Only the two listed view ids start anything more.
                anchor.g()
                when (view.id) {
                    2131362501 -> {
                        anchor.r.start()
                    }
                    2131362500 -> {
                        anchor.s.start()
                    }
                }
            }
            25 -> {
                val anchor = target as t_2
                val watcher = anchor.y
                val oppositeMode = anchor.l().i0()
                watcher.isEnabled = oppositeMode
                anchor.w.toggle()
                // Any value of n other than 1 becomes 1, so repeated clicks alternate 0 and 1.
                anchor.n = when (anchor.n) {
                    1 -> 0
                    else -> 1
                }
                anchor.p(anchor.w)
                anchor.o()
            }
            26 -> {
                val anchor = target as com.google.android.material.textfield.c_2
                val input = anchor.i
                // With no input attached, the click does nothing.
                if (input != null) {
                    input.text?.clear()
                    anchor.q()
                }
            }
            27 -> {
                val anchor = target as com.google.android.material.textfield.h_2
                anchor.u()
            }
            28 -> {
                val anchor = target as r_2
                val input = anchor.f
                if (input != null) {
                    // The caret position is saved before the mask is swapped and restored
                    // afterwards. A negative selectionEnd means there is no caret, so nothing is
                    // restored.
                    val cursorIndex = input.selectionEnd
                    val textField = anchor.f
                    // Masked text is shown in plain form, and anything else gets masked.
                    if (textField != null && textField.transformationMethod is PasswordTransformationMethod) {
                        anchor.f.transformationMethod = null
                    } else {
                        anchor.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (cursorIndex >= 0) {
                        anchor.f.setSelection(cursorIndex)
                    }
                    anchor.q()
                }
            }
        }
    }
}
