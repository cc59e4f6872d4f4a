/*
 * Tells the user about a sync failure by showing a dialog on the given activity when run. The
 * constructor that was called sets kind: passing the exception first gives kind 0, and passing the
 * activity first gives kind 1. Kind 0 shows a short message built by errorMessage, using a custom
 * dialog with an action when the exception is GarroFenDiaryAccountRequiredException. Kind 1 shows
 * the full stack trace. Every dialog is tinted with the current theme's base colour after
 * adjustColor.
 */
package com.lp.diary.time.lock.feature.sync

import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import com.lp.common.cloud.data.alipan.GarroFenDiaryAccountRequiredException
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import app.theme.ThemeColors
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler2
import app.dialog.DialogHelper
import app.theme.transition.ThemeTransitionManager
import java.io.PrintWriter
import java.io.StringWriter

class ShowSyncErrorRunnable : Runnable {
    private val activity: AppCompatActivity
    private val kind: Int
    /**
     * May be null, and each branch of run handles a null value without throwing.
     */
    private val exception: Exception?

    constructor(exception: Exception?, activity: AppCompatActivity) {
        kind = 0
        this.activity = activity
        this.exception = exception
    }

    constructor(activity: AppCompatActivity, exception: Exception?) {
        kind = 1
        this.activity = activity
        this.exception = exception
    }

    override fun run() {
        when (kind) {
            0 -> {
                val title: String
                val message: String?
                val errorMessage: String
                val cause = exception

                // Only the account-required exception gets the custom dialog with an action
                // (DialogActionHandler2 code 4); any other exception, including null, goes to the
                // simple dialog below.
                if (cause is GarroFenDiaryAccountRequiredException) {
                    errorMessage = f.k(2131953695)
                    // The argument order here differs from the simple dialog below: message comes
                    // before errorMessage, then title.
                    message = errorMessage(cause)
                    title = f.k(2131952906)
                    val staticColor = ThemeTransitionManager.instance
                    // The dialog colour is the current theme's base colour passed through
                    // adjustColor. The theme must be a ThemeColors or the cast throws.
                    val colorOverride = (staticColor.getCurrentTheme() as ThemeColors).adjustColor((staticColor.getCurrentTheme() as ThemeColors).getBaseColor())
                    val buttonLabel = f.k(2131951902)
                    val action = DialogActionHandler2(activity, 4)
                    DialogHelper.showCustomDialog(
                        activity,
                        null,
                        null,
                        null,
                        message,
                        errorMessage,
                        title,
                        colorOverride,
                        buttonLabel,
                        null,
                        null,
                        false,
                        null,
                        false,
                        action,
                        null,
                        null
                    )
                } else {
                    errorMessage = f.k(2131953695)
                    // With a null cause this detail is an empty string, so the dialog shows only
                    // the header and the label.
                    val errorDetail: String = errorMessage(cause)
                    val errorLabel = f.k(2131952029)
                    val statics = ThemeTransitionManager.instance
                    val errorColor = (statics.getCurrentTheme() as ThemeColors).adjustColor((statics.getCurrentTheme() as ThemeColors).getBaseColor())
                    DialogHelper.showSimpleDialog(
                        activity,
                        errorDetail,
                        errorMessage,
                        errorLabel,
                        errorColor,
                        DialogActionHandler(3),
                        null
                    )
                }
            }
            else -> {
                val errorLabel: String
                val errorColor: String
                val headerMessage = f.k(2131952534)
                val cause = exception

                // A non-null exception is shown as its full printed stack trace, captured through
                // a StringWriter; despite its name, errorColor holds this body text.
                if (cause != null) {

                    val writer = StringWriter()
                    cause.printStackTrace(PrintWriter(writer))
                    errorColor = writer.toString()
                } else {
                    // Without an exception, the body is a fixed string resource.
                    errorColor = f.k(2131953176)
                }

                errorLabel = f.k(2131952029)
                val colorBase = ThemeTransitionManager.instance
                val compositeColor = (colorBase.getCurrentTheme() as ThemeColors).adjustColor((colorBase.getCurrentTheme() as ThemeColors).getBaseColor())
                DialogHelper.showSimpleDialog(
                    activity,
                    errorColor,
                    headerMessage,
                    errorLabel,
                    compositeColor,
                    DialogActionHandler(3),
                    null
                )
            }
        }
    }

    /** The text shown for a sync failure: the exception's own message, else its class name. */
    private fun errorMessage(cause: Exception?): String {
        // A null exception gives an empty string rather than a class name.
        if (cause == null) return ""
        val text = cause.localizedMessage
        // For example, IOException("disk full") yields "disk full", while IOException("  ") or
        // IOException() yields "IOException", because a blank or null message falls back to the
        // simple class name.
        return if (text.isNullOrBlank()) cause.javaClass.simpleName else text
    }
}
