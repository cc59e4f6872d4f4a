/*
 * Holds two unrelated one-argument callbacks, chosen by kind. Kind 0, from the text constructor,
 * fills and colors the card, icon, title, message and two button views of a prompt DialogLayer.
 * Kind 1, from the import constructor, handles a picked MoodData in the third-party import flow.
 * It either records the pick, refreshes the affected adapter rows and updates the confirm button,
 * or closes the bottom sheet and shows a prompt. Both constructors store their arguments in the
 * same generic fields, so each field's meaning depends on kind.
 */
package app.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.backup.thirdparty.ThirdPartyImportMoodAdapter
import app.binding.ViewBindingHolder
import app.mood.MoodData
import app.theme.transition.ThemeTransitionManager
import app.util.Helpers
import app.util5.AppUtils
import app.util6.ErrorReporter
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.theme.ThemeColors
import com.lp.diary.time.lock.feature.backup.ImportResetAction
import com.lp.diary.time.lock.feature.backup.MoodPickerOption
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import kotlin.jvm.internal.Ref
import per.goweii.layer.dialog.DialogLayer

/**
 * For kind 0, payload is the title, context the message, dialog the action text, secondary the
 * secondary text, extra the action color and bindingOrColor the secondary color. For kind 1 they
 * hold the options, activity, sheet, pending-choice ref, adapter ref and binding.
 */
class MoodSelectionHandler private constructor(
    val kind: Int,
    val payload: Any?,
    val context: Any?,
    val dialog: Any?,
    val secondary: Any?,
    val extra: Any?,
    val bindingOrColor: Any?
) : (Any?) -> Any? {

    constructor(
        title: String?,
        message: String?,
        actionText: String?,
        actionColor: Int?,
        secondaryText: String?,
        secondaryColor: Int?
    ) : this(0, title, message, actionText, secondaryText, actionColor, secondaryColor)

    constructor(
        options: List<*>?,
        activity: ThirdPartyImportFlowActivity?,
        sheet: BottomSheetDialog?,
        pendingMoodChoice: Ref.ObjectRef<*>?,
        moodAdapter: Ref.ObjectRef<*>?,
        binding: ViewBindingHolder?
    ) : this(1, options, activity, sheet, pendingMoodChoice, moodAdapter, binding)

    override fun invoke(p1: Any?): Any? {
        // The primary constructor is private, so kind is only ever 0 or 1, and the else branch is
        // the mood handler.
        return when (kind) {
            0 -> {
                val layer = p1 as DialogLayer
                // The card is optional: if the lookup returns null, its background color is left
                // unchanged.
                val cardView = layer.g.a(2131361953) as CardView?
                cardView?.also {
                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
                    it.setCardBackgroundColor(theme.getListColor(8))
                }
                // Each lookup casts the result of Helpers.findDialogView to ViewGroup, so a null
                // or non-ViewGroup result throws.
                val iconView = (Helpers.findDialogView(
                    layer,
                    "null cannot be cast to non-null type android.view.ViewGroup"
                ) as ViewGroup).findViewById<ImageView>(2131362625)
                iconView?.let {
                    AppUtils.setVisible(it)
                    it.setImageResource(2131231219)
                } ?: run {
                    (Helpers.findDialogView(
                        layer,
                        "null cannot be cast to non-null type android.view.ViewGroup"
                    ) as ViewGroup).findViewById<ImageView>(2131362625)?.let {
                        AppUtils.setGone(it)
                    }
                }
                val titleView = (Helpers.findDialogView(
                    layer,
                    "null cannot be cast to non-null type android.view.ViewGroup"
                ) as ViewGroup).findViewById<TextView>(2131362310)
                titleView?.also {
                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
                    it.setTextColor(theme.getSubtitleColor())
                    it.setText(payload as String?)
                }
                val messageView = (Helpers.findDialogView(
                    layer,
                    "null cannot be cast to non-null type android.view.ViewGroup"
                ) as ViewGroup).findViewById<TextView>(2131362226)
                messageView?.also {
                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
                    it.setTextColor(theme.getSubtitleColor())
                    it.setText(context as String?)
                }
                val button = (Helpers.findDialogView(
                    layer,
                    "null cannot be cast to non-null type android.view.ViewGroup"
                ) as ViewGroup).findViewById<TextView>(2131362006)
                button?.also {
                    it.setVisibility(View.VISIBLE)
                    it.setText(dialog as String?)
                    // extra as Int throws if the action color passed in was null, but only when
                    // this button view exists. The same holds below for the secondary color.
                    it.setTextColor(extra as Int)
                }
                val button1 = (Helpers.findDialogView(
                    layer,
                    "null cannot be cast to non-null type android.view.ViewGroup"
                ) as ViewGroup).findViewById<TextView>(2131362084)
                button1?.also {
                    it.setText(secondary as String?)
                    ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
                    it.setTextColor(bindingOrColor as Int)
                }
                Unit
            }
            else -> {
                val mood = p1 as MoodData
                val selected = payload as List<MoodPickerOption>
                // first throws NoSuchElementException when no option has the picked mood's uuid.
                // If several options share it, the earliest one wins.
                val selectedOption = selected.first { it.data.uuid == mood.uuid }
                // A premium option is accepted only when shouldBypassInit returns true. Otherwise
                // the sheet is closed instead.
                if (!selectedOption.requiresPremium || ErrorReporter.getInstance().shouldBypassInit()) {
                    val pendingMoodChoice = secondary as Ref.ObjectRef<MoodPickerOption?>
                    // The pick is written into the shared Ref, which the confirm-button state
                    // below reads.
                    pendingMoodChoice.element = selectedOption
                    val moodAdapter = extra as Ref.ObjectRef<ThirdPartyImportMoodAdapter?>
                    val adapter = (moodAdapter.element
                        ?: throw UninitializedPropertyAccessException("lateinit property moodAdapter has not been initialized"))
                    val selectedUuid = selectedOption.data.uuid
                    // Picking the mood that is already selected leaves the adapter untouched.
                    if (adapter.selectedKey != selectedUuid) {
                        val previousSelectedUuid = adapter.selectedKey
                        val items = adapter.moods
                        // The old index is looked up before selectedKey changes, so both rows can
                        // rebind. For example, previous at 2 and new at 5 notifies 2 and then 5.
                        // An index of -1 means the uuid is not in moods, and that row is skipped.
                        val previousIndex = items.indexOfFirst { it.uuid == previousSelectedUuid }
                        adapter.selectedKey = selectedUuid
                        if (previousIndex >= 0) {
                            adapter.notifyItemChanged(previousIndex)
                        }
                        val currentIndex = items.indexOfFirst { it.uuid == selectedUuid }
                        if (currentIndex >= 0) {
                            adapter.notifyItemChanged(currentIndex)
                        }
                    }
                    val continueButton = (bindingOrColor as ViewBindingHolder).confirmButton
                    continueButton.apply {
                        // element was just set to a non-null option, so here the button always
                        // ends up enabled at full alpha.
                        isEnabled = (pendingMoodChoice.element != null)
                        alpha = if (pendingMoodChoice.element == null) 0.45f else 1.0f
                    }
                } else {
                    // The bottom sheet is dismissed first. The text from f.k and an
                    // ImportResetAction for the same activity are then passed to
                    // showPromptDialogWithText with first argument 4.
                    val activity = context as ThirdPartyImportFlowActivity
                    (dialog as BottomSheetDialog).dismiss()
                    val message = androidx.work.impl.model.f.k(2131951994)
                    AppDialogs.showPromptDialogWithText(
                        4,
                        activity,
                        ImportResetAction(activity, 2),
                        message
                    )
                }
                Unit
            }
        }
    }
}
