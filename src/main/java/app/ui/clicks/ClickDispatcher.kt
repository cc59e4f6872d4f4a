/*
 * Routes each click to one action chosen by kind, with target cast to the type that action needs,
 * so a target of the wrong type throws ClassCastException only when clicked. Most branches call
 * one method on the target, such as closing a dialog or finishing an activity. The onboarding
 * branches turn selected indices into string labels, store them comma-joined in PrefsStore
 * (creating that store on first use), then invoke the fragment's binding. Some kinds only throw
 * IllegalStateException, and any kind not listed shows an AutoCompleteTextView's dropdown.
 */
package app.ui.clicks

import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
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
import app.notebook.ui.ProUpgradeDialog
import app.onboarding.OnboardingFragment
import app.onboarding.EmojiPickerFragment
import app.onboarding.WelcomeFragment
import app.lock.callbacks.FingerprintDialog
import app.teltador.PickerBottomSheet
import app.dispatch4.AppUtils
import app.common2.PrefsStore
import layout.PreferenceFactory
import app.common.util.ColorResolver as EditSessionFlags
import dev.obtafen.ui.NotebookPDFSwitch

/**
 * kind and target are fixed at construction, so one instance always performs the same action on
 * the same object.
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
                anchor.slideOut(0f)
            }
            4 -> {
                val anchor = target as PowerSpinnerView
                val adapter = anchor.spinnerRecyclerView.adapter

                // With no adapter on the spinner's list, the click does nothing.
                if (adapter != null) {
                    when {
                        // If c is set or the adapter has no items, this branch never calls h; it
                        // runs j(false), dismisses b and clears c, and does so only when c was
                        // true.
                        anchor.c || (adapter.itemCount <= 0) -> {
                            val now = System.currentTimeMillis()
                            // A click passes only when now minus l exceeds j; with l at 1000 and j
                            // at 500, a click at 1400 is ignored, while one at 1600 proceeds and
                            // sets l to 1600.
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
                // inputField is the extension at the end of this file and returns the dialog's
                // focusView.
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
            // Kind 9 throws IllegalStateException whenever it is clicked.
            9 -> error("tag 9: unreached, see ClickDispatcherUnreached.kt")
            10 -> {
                val anchor = target as BookReaderView
                anchor.requestPage(-1)
            }
            11 -> {
                val anchor = target as ReadingSettingsDialog
                // Only fontScale changes, to 1.0, and the copy keeps every other setting; views
                // are updated before the preview load starts.
                anchor.settings = anchor.settings.copy(
                    fontScale = 1.0
                )
                anchor.updateViews()
                anchor.startPreviewLoad()
            }
            12 -> {
                // Haptic feedback comes before the cast, so it happens even when target has the
                // wrong type.
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val anchor = target as OnboardingFragment
                // Indices outside emojiOptions are dropped and toSet removes duplicate labels;
                // with indices 0 and 2 selected and titles A, B, C, the stored value is A,C.
                val chosen = anchor.selectedItems.mapNotNull { index ->
                    anchor.emojiOptions.getOrNull(index.toInt())?.let { anchor.getString(it.titleRes) }
                }.toSet()
                // Lazily create the shared preference store
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    // preferences is assigned before instance, so a non-null instance means
                    // preferences has already been opened.
                    PrefsStore.preferences = PreferenceFactory.openPreferences(
                        0, context.applicationContext, context.packageName, "_preferences"
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putString("onboarding_roles", chosen.joinToString(","))
                // binding runs even with nothing selected, in which case an empty string was
                // stored.
                anchor.binding?.invoke()
            }
            13 -> {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                val anchor = target as EmojiPickerFragment
                // Sorting puts the labels in index order, not in the order the moods were
                // selected.
                val labels = anchor.selectedMoods.sorted().mapNotNull { index ->
                    anchor.moods.getOrNull(index.toInt())?.let { anchor.getString(it.titleRes) }
                }
                // An empty result writes nothing and leaves any earlier value in place, but
                // binding below still runs.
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
                // Without a signal the dialog is only dismissed; with one, it is cancelled and
                // cleared so a later click does not cancel it again, and cancelled is set.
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
                    if (anchor.currentList[index] != null) {
                        throw ClassCastException()
                    }
                }
                // Reached only when the list is empty or every item is null.
                anchor.notifyDataSetChanged()
            }
            // Each of these kinds throws IllegalStateException with the kind in its message.
            17, 19, 20, 21, 22, 23, 25, 26, 27, 28 -> error("tag $kind: library copy, see ClickDispatcherLibraryCopies.kt")
            18 -> {
                val anchor = target as PickerBottomSheet
                anchor.dismiss()
            }
            24 -> {
                val anchor = target as LaboratoryActivity
                anchor.finish()
            }
            else -> {
                // Any kind not matched above, such as 29 or a negative value, lands here.
                val anchor = target as AutoCompleteTextView
                anchor.showDropDown()
            }
        }
    }
}

// The calendar search dialog's search field, under the name tag 5 uses.
private val NotebookCalendarDialog.inputField get() = focusView
