/*
 * Builds a form screen from an inflated layout, binds its required children into a NotebookStyle
 * holder, tints three of them and wires their click handlers. onCreate must run first because
 * applyTheme and getScreenInfo read the lateinit binder. The children are checked in a fixed
 * order, and the first null result aborts creation with a NullPointerException naming that
 * resource. The main-thread handler and clearRunnable are fields of the activity, and onDestroy
 * removes any pending posts of clearRunnable.
 */
package com.lp.diary.time.lock.feature.form

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.form.VerificationDialogRunnable
import app.account.form.FormValidationAction
import app.account.form.VerificationDialogFragment
import app.account.form.ViewClickListener
import app.ui.insets.ScreenInfo
import app.launch.BaseActivity
import app.notebook.ui.NotebookStyle
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

class CHFormValidationActivity : BaseActivity() {

    /**
     * Assigned once in onCreate, after every required view passes its null check; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binder: NotebookStyle
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var helper: VerificationDialogFragment? = null
    var flag = false
    val clearRunnable = VerificationDialogRunnable(this, 0)

    /**
     * Colors the two cards' backgrounds and one text with the theme's base color; needs binder to
     * be set already.
     */
    override fun applyTheme(colors: ThemeColors) {
        val baseColor = colors.baseColor
        (binder.imprints as MaterialCardView).setCardBackgroundColor(baseColor)
        (binder.styleJson as MaterialCardView).setCardBackgroundColor(colors.baseColor)
        (binder.inks as TextView).setTextColor(colors.baseColor)
    }

    override fun getScreenInfo(): ScreenInfo {
        val constraintLayout = binder.errorLog as ConstraintLayout
        return ScreenInfo(this, constraintLayout, constraintLayout, false, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent and not attached; setContentView attaches it only after all
        // required children are found.
        val view: View = LayoutInflater.from(this).inflate(2131558430, null, false)
        // Id of the view currently looked up; reported when it is missing from the layout
        var missingId = 2131361994
        // Each step stores the id it is about to check in missingId, and a null result jumps out
        // of run. After the block, missingId therefore holds exactly the failing id: if the third
        // check yields null, it is 2131362033 when the exception is built.
        run {
            val startCard = D1_2.n(2131361994, view) as MaterialCardView? ?: return@run
            missingId = 2131362011
            val leadingIcon = D1_2.n(2131362011, view) as ImageView? ?: return@run
            missingId = 2131362033
            val actionText = D1_2.n(2131362033, view) as TextView? ?: return@run
            missingId = 2131362045
            val endCard = D1_2.n(2131362045, view) as MaterialCardView? ?: return@run
            missingId = 2131362304
            // Checked for presence only; the result is neither kept nor passed to the binder.
            D1_2.n(2131362304, view) as TextView? ?: return@run
            missingId = 2131362699
            val firstInput = D1_2.n(2131362699, view) as EditText? ?: return@run
            missingId = 2131362701
            val secondInput = D1_2.n(2131362701, view) as EditText? ?: return@run
            missingId = 2131362928
            D1_2.n(2131362928, view) as MaterialCardView? ?: return@run
            missingId = 2131362929
            D1_2.n(2131362929, view) as MaterialCardView? ?: return@run
            // The inflated root itself must be a ConstraintLayout; any other root type throws
            // ClassCastException here instead of the missing-view error.
            val root = view as ConstraintLayout
            missingId = 2131363463
            val trailingIcon = D1_2.n(2131363463, view) as ImageView? ?: return@run
            missingId = 2131363693
            D1_2.n(2131363693, view) as TextView? ?: return@run

            // Argument order decides which binder fields (imprints, styleJson, inks, colors,
            // bitmapCache) the listeners below reach, so keep it aligned with the NotebookStyle
            // constructor. root is passed twice, and the trailing 2 is a fixed argument.
            binder = NotebookStyle(
                root, startCard, leadingIcon, actionText, endCard,
                firstInput, secondInput, root, trailingIcon, 2
            )
            // Listeners are attached after the content view is set. Most use a 500 ms debounce,
            // imprints uses 3000 ms, and bitmapCache gets a plain listener with no debounce. Each
            // FormValidationAction gets its own index, 0 to 3.
            setContentView(root)

            (binder.colors as ImageView).setDebouncedClickListener(500L, FormValidationAction(this, 0))
            (binder.bitmapCache as ImageView).setOnClickListener(ViewClickListener(1, this))
            (binder.imprints as MaterialCardView).setDebouncedClickListener(3000L, FormValidationAction(this, 1))
            (binder.styleJson as MaterialCardView).setDebouncedClickListener(500L, FormValidationAction(this, 2))
            (binder.inks as TextView).setDebouncedClickListener(500L, FormValidationAction(this, 3))
            // Returning here skips the throw below, so only a null check reaches it.
            return
        }
        // Turns the numeric id into its resource name for the message; the exception escapes
        // onCreate.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending posts of clearRunnable so none runs after the activity is destroyed.
        handler.removeCallbacks(clearRunnable)
    }
}
