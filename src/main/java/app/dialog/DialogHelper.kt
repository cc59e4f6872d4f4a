/*
 * Builds and shows the app's dialogs. The icon-with-text variant is a DialogFragment styled
 * through its binding right after it is shown. The other variants create a DialogLayer on the
 * given activity or the top activity, load a layout, attach click handlers to views by id, and
 * register a show callback plus a binder that fills in text and colors. Within one dialog every
 * button gets its own handler instance, but all of them wrap the same caller callback.
 */
package app.dialog

import com.lp.diary.time.lock.R
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.DispatchingHandler
import app.util5.AppUtils
import per.goweii.layer.dialog.DialogLayer

object DialogHelper {
    fun showIconWithTextDialog(activity: AppCompatActivity, iconRes: Int, descColor: Int, cardBackgroundColor: Int, title: String, titleColor: Int, descText: String?, callback: ActionCallback?): IconWithTextDialogFragment? {
        // A finishing activity gets no dialog, and the caller gets null.
        if (activity.isFinishing) {
            return null
        }
        return IconWithTextDialogFragment().also {
            // showNow commits the fragment at once, so the binding is read straight after; each
            // step is null-safe, so a missing binding leaves the dialog unstyled but still
            // returned.
            it.showNow(activity.supportFragmentManager, "IconWithTextDialogFragment")
            it.binding?.desc?.setTextColor(descColor)
            // A null descText keeps the description text from the layout.
            if (descText != null) {
                it.binding?.desc?.text = descText
            }
            it.binding?.card?.setCardBackgroundColor(cardBackgroundColor)
            it.binding?.title?.text = title
            it.binding?.title?.setTextColor(titleColor)
            // Glide loads the icon resource with a request tied to the fragment's lifecycle.
            it.binding?.let { safeBinding ->
                com.bumptech.glide.Glide.with(it).load(iconRes).into(safeBinding.icon)
            }
            // The callback is attached only after showNow has run.
            it.callback = callback
        }
    }

    fun showTwoButtonDialog(activity: AppCompatActivity?, cardBg: Int?, messageColor: Int?, title: String?, message: String?, positiveText: String?, positiveColor: Int?, negativeText: Int?, callback: ((Boolean) -> Any?)?) {
        // Without an activity, the context from com.dylanc.longan.topActivity is used.
        DialogLayer(activity ?: com.dylanc.longan.topActivity).run {
            c0(R.layout.dialog_two_button)
            b0()
            P_3().h = Gravity.CENTER
            // The (Boolean) callback is cast unchecked to take Any? so that both buttons can wrap
            // it in separate handlers.
            AppUtils.showLayerWithListener(this, R.id.text_extra_button2, ClickActionHandler(1, callback as ((Any?) -> Any?)?))
            AppUtils.showLayerWithListener(this, R.id.text_extra_button1, ClickActionHandler(2, callback as ((Any?) -> Any?)?))
            AppUtils.addLayerShowCallback(this, StatelessActionDispatcher(2))
            P_3().e = false
            AppUtils.addLayerHideCallback(this, ColorDialogBinder(cardBg, negativeText, title, messageColor, message, positiveText, positiveColor))
            O()
        }
    }

    fun showCustomDialog(
        activity: AppCompatActivity?,
        iconRes: Int? = null,
        backgroundColor: Int? = null,
        contentColor: Int? = null,
        desc: String,
        altContent: String? = null,
        secondaryButtonText: String? = null,
        secondaryButtonColor: Int? = null,
        buttonText: String? = null,
        buttonTextColor: Int? = null,
        titleColor: Int? = null,
        hideButton: Boolean = false,
        maxLines: Int? = null,
        centerContent: Boolean = false,
        callback: ((Boolean) -> Any?)?,
        dialogTitle: DialogExtraAction? = null,
        showCallback: (() -> Unit)? = null
    ) {
        DialogLayer(activity ?: com.dylanc.longan.topActivity).run {
            c0(R.layout.dialog_compact)
            b0()
            P_3().h = Gravity.CENTER
            AppUtils.showLayerWithListener(this, R.id.text_extra_button2, ClickActionHandler(0, callback as ((Any?) -> Any?)?))
            AppUtils.showLayerWithListener(this, R.id.text_extra_button1, ClickActionHandler(3, callback as ((Any?) -> Any?)?))
            // dialogTitle is used twice: as the title view's click payload here and as its text in
            // the binder.
            AppUtils.showLayerWithListener(this, R.id.text_common_title, DispatchingHandler(2, dialogTitle))
            AppUtils.addLayerShowCallback(this, DialogActionHandler(1, showCallback))
            // isBold is always passed as false, so this path never applies fake bold text.
            AppUtils.addLayerHideCallback(this, CompactDialogBinder(backgroundColor, iconRes, dialogTitle, titleColor, centerContent, false, maxLines, desc, contentColor, altContent, hideButton, buttonText, buttonTextColor, secondaryButtonText, secondaryButtonColor))
            O()
        }
    }

    fun showColorConfigDialog(activity: AppCompatActivity?, colorConfigList: List<DialogColorConfig>, backgroundColor: Int, borderColor: Int, titleColor: Int? = null, textColor: Int, textContent: String?, titleText: String? = null, callback: ((Int) -> Any?)?, showCallback: (() -> Unit)? = null) {
        DialogLayer(activity ?: com.dylanc.longan.topActivity).run {
            c0(R.layout.dialog_yes_or_no)
            b0()
            P_3().h = Gravity.CENTER
            // The left and right views share the Int callback, while button1 gets SwitchLambda(2)
            // instead.
            AppUtils.showLayerWithListener(this, R.id.text_extra_left, ClickActionHandler(4, callback as ((Any?) -> Any?)?))
            AppUtils.showLayerWithListener(this, R.id.text_extra_right, ClickActionHandler(5, callback as ((Any?) -> Any?)?))
            AppUtils.showLayerWithListener(this, R.id.text_extra_button1, SwitchLambda(2))
            AppUtils.addLayerShowCallback(this, DialogActionHandler(0, showCallback))
            // colorConfigList and the colors reach the views only through DialogContentBinder.
            AppUtils.addLayerHideCallback(this, DialogContentBinder(backgroundColor, titleText, titleColor, borderColor, textContent, colorConfigList, textColor))
            O()
        }
    }

    /**
     * The same warning dialog for callers that pass a plain context: [body] is the text and
     * [onPositive] hears which button closed it. A context that is no activity falls back to the
     * top activity.
     */
    fun showSimpleDialog(context: android.content.Context, body: String, onPositive: ((Boolean) -> Any?)?) {
        showSimpleDialog(context as? AppCompatActivity, body, callback = onPositive)
    }

    fun showSimpleDialog(activity: AppCompatActivity?, content: String, altContent: String? = null, secondaryButtonText: String? = null, secondaryButtonColor: Int? = null, callback: ((Boolean) -> Any?)?, showCallback: (() -> Unit)? = null) {
        // Warning-icon variant: the primary button is hidden, the description stops at 15 lines,
        // and colors that are not passed fall back to the theme.
        showCustomDialog(
            activity = activity,
            iconRes = R.drawable.anim_warning,
            desc = content,
            altContent = altContent,
            secondaryButtonText = secondaryButtonText,
            secondaryButtonColor = secondaryButtonColor,
            hideButton = true,
            maxLines = 15,
            callback = callback,
            showCallback = showCallback
        )
    }
}
