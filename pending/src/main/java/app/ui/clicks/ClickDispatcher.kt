package app.ui.clicks

import android.text.method.PasswordTransformationMethod
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.x_2
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.l_2
import androidx.media3.ui.o_2
import androidx.media3.ui.w_2
import com.google.android.material.datepicker.t_2
import com.google.android.material.sidesheet.SideSheetDialog
import com.google.android.material.textfield.r_2
import com.lp.common.uimodule.feedback.FeedBackActivity
import com.lp.common.uimodule.tagtab.TagTabListAdapter
import com.lp.diary.time.lock.feature.setting.LaboratoryActivity
import com.skydoves.powerspinner.PowerSpinnerView
import app.notebook.filter.TimeLineFilterSheet
import app.notebook.filter.NotebookFilterView
import app.notebook.ui.NotebookCalendarDialog
import app.notebook.ui.BookReaderView
import app.notebook.ui.DateRangeCallback
import app.notebook.ui.ReadingSettingsDialog
import app.notebook.ui.VideoExportDialog
import app.notebook.ui.ProUpgradeDialog
import app.onboarding.OnboardingFragment
import app.onboarding.EmojiPickerFragment
import app.onboarding.WelcomeFragment
import app.lock.callbacks.FingerprintDialog
import app.teltador.PickerBottomSheet
import app.dispatch4.AppUtils
import app.common2.PrefsStore
import app.util.PreferenceFactory
import app.common.EditSessionFlags
import dev.obtafen.ui.NotebookPDFSwitch
import G2.h_2

/**
 * kind picks the branch and target must have that branch's type, or the click throws
 * ClassCastException.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val anchor = target as EditText
                anchor.clearFocus()
                EditSessionFlags.hideKeyboard(anchor)
            }
            1 -> {
                val anchor = target as FeedBackActivity
                anchor.finish()
            }
            2 -> {
                val anchor = target as NotebookFilterView
                anchor.startLoading()
            }
            3 -> {
                val anchor = target as TimeLineFilterSheet
                TimeLineFilterSheet.slideOutFromZero(anchor)
            }
            4 -> {
                val anchor = target as PowerSpinnerView
                val adapter = anchor.spinnerRecyclerView.adapter

                // With no adapter attached, the click does nothing.
                if (adapter != null) {
                    when {
                        // When the spinner is open or has no items, a click closes it instead of
                        // opening it, and c is cleared only when it was set.
                        anchor.c || (adapter.itemCount <= 0) -> {
                            val now = System.currentTimeMillis()
                            // A click counts only if more than j ms have passed since the last
                            // accepted one, stored in l. For example, with l=1000 and j=300, a
                            // click at 1200 is ignored and one at 1400 is accepted.
                            if (now - anchor.l > anchor.j) {
                                anchor.l = now
                                if (anchor.c) {
                                    anchor.j(false)
                                    anchor.b.dismiss()
                                    anchor.c = false
                                }
                            }
                        }

                        else -> {
                            val now = System.currentTimeMillis()
                            if (now - anchor.l > anchor.j) {
                                anchor.l = now
                                PowerSpinnerView.h(anchor)
                            }
                        }
                    }
                }
            }
            5 -> {
                val anchor = target as NotebookCalendarDialog
                anchor.inputField.setText("")
                anchor.inputField.requestFocus()
            }
            6 -> {
                val anchor = target as DateRangeCallback
                anchor.invoke()
            }
            7 -> {
                val anchor = target as NotebookPDFSwitch
                anchor.toggle()
            }
            8 -> {
                val anchor = target as ProUpgradeDialog
                anchor.dismiss()
            }
            9 -> {
                val anchor = target as VideoExportDialog
                anchor.restartPreview()
            }
            10 -> {
                val anchor = target as BookReaderView
                anchor.requestPage(-1)
            }
            11 -> {
                val anchor = target as ReadingSettingsDialog
                // fontScale is reset to 1.0, and the views are refreshed before the preview
                // reloads with the new settings.
                anchor.settings = anchor.settings.copy(
                    fontScale = 1.0
                )
                anchor.updateViews()
                anchor.startPreviewLoad()
            }
            12 -> {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val anchor = target as OnboardingFragment
                // Indices outside emojiOptions are dropped by getOrNull, and toSet removes
                // repeated titles.
                val chosen = anchor.selectedItems.mapNotNull { index ->
                    anchor.emojiOptions.getOrNull(index.toInt())?.let { anchor.getString(it.titleRes) }
                }.toSet()
                // Lazily create the shared preference store
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.preferences = PreferenceFactory.openPreferences(
                        0, context.applicationContext, context.packageName, "_preferences"
                    )
                    // instance is assigned after preferences is opened, so a non-null instance on
                    // this thread means preferences is already set.
                    PrefsStore.instance = store
                }
                // This branch writes on every click, even with nothing chosen, and then always
                // calls onNext.
                PrefsStore.putString("onboarding_roles", chosen.joinToString(","))
                anchor.binding?.invoke()
            }
            13 -> {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val anchor = target as EmojiPickerFragment
                // Indices are sorted so the labels are stored in index order, whatever order they
                // were picked in.
                val labels = anchor.selectedMoods.sorted().mapNotNull { index ->
                    anchor.moods.getOrNull(index.toInt())?.let { anchor.getString(it.titleRes) }
                }
                // Nothing is written when no mood maps to a label, but onNext still runs.
                if (labels.isNotEmpty()) {
                    // Lazily create the shared preference store
                    if (PrefsStore.instance == null) {
                        val context = AppUtils.context
                        val store = PrefsStore(17)
                        PrefsStore.preferences = PreferenceFactory.openPreferences(
                            0, context.applicationContext, context.packageName, "_preferences"
                        )
                        PrefsStore.instance = store
                    }
                    PrefsStore.putString("onboarding_time_preference", labels.joinToString(","))
                }
                anchor.binding?.invoke()
            }
            14 -> {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val anchor = target as WelcomeFragment
                anchor.binding?.invoke()
            }
            15 -> {
                val anchor = target as FingerprintDialog
                anchor.dismiss()
                val signal = anchor.cancellationSignal
                // A null signal means cancellation already happened. Clearing it keeps a second
                // click from cancelling twice.
                if (signal != null) {
                    signal.cancel()
                    anchor.cancellationSignal = null
                    anchor.cancelled = true
                }
            }
            16 -> {
                val anchor = target as TagTabListAdapter
                // Any non-null item fails the cast to the item type
                for (index in 0 until anchor.itemCount) {
                    if (anchor.getItem(index) != null) {
                        throw ClassCastException()
                    }
                }
                // This is reached only when every item is null.
                anchor.notifyDataSetChanged()
            }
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
            18 -> {
                val anchor = target as PickerBottomSheet
                anchor.dismiss()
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
            24 -> {
                val anchor = target as LaboratoryActivity
                anchor.finish()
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
            else -> {
                val anchor = target as AutoCompleteTextView
                anchor.showDropDown()
            }
        }
    }
}
