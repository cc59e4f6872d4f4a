package com.lp.diary.time.lock.feature.dialog

import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.feature.list.PremiumGate

/**
 * Shows the members-only prompt for the feature [kind] guards (kind 6: the to-do page's checkbox
 * list) over [activity], as AppDialogs.showPromptDialogWithText draws it: its button runs
 * [action] (the caller's step to the premium page, a Function0), or opens the premium page when
 * there is none; [message] is the prompt's text (none when null).
 */
object DialogLauncher {
    @JvmStatic
    fun show(kind: Int, activity: AppCompatActivity, action: Any?, message: Any?) {
        val step = action as? Function0<*>
        val onConfirm: () -> Any? = if (step != null) {
            { step.invoke() }
        } else {
            { PremiumGate.startPerActivity(activity) }
        }
        AppDialogs.showPromptDialogWithText(kind, activity, onConfirm, message?.toString())
    }
}
