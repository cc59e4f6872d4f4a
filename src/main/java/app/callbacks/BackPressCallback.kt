/*
 * Routes a system back press to handling specific to one screen or component. The integer kind
 * chosen at construction picks the branch in handleOnBackPressed, and target is cast to the type
 * that branch expects, so each kind must be paired with a matching target. Any kind outside 0 to
 * 12 is handled as the diary editor. Depending on the branch, the press finishes an activity,
 * steps back through web history, a fragment back stack or notebook screens, hides the keyboard,
 * or is passed on to another owner.
 */
package app.callbacks

import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowInsetsCompat
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import app.host.BackHost
import app.imageutils.MediaUtils
import app.media.preview.BackPressHandler
import app.tasks.CallbackRunnable
import app.wrapper.TaggedWrapper
import com.lp.channel.china.cloud.BaiduPanWebAuthActivity
import com.lp.common.uimodule.web.SimpleWebActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.sync.SyncBar

class BackPressCallback : OnBackPressedCallback {

    /**
     * Selects the branch in handleOnBackPressed; values 0 to 12 have their own branch and every
     * other value goes to the diary editor branch.
     */
    val kind: Int

    /**
     * Cast without checks to the type that the kind expects, so a mismatched pair throws
     * ClassCastException on the first back press.
     */
    val target: Any?

    constructor(kind: Int, target: Any?) : super(true) {
        this.kind = kind
        this.target = target
    }

    // 以禁用状态创建
    constructor(kind: Int, target: Any?, initiallyDisabled: Boolean) : super(false) {
        this.kind = kind
        this.target = target
    }

    override fun handleOnBackPressed() {
        when (kind) {

            0 -> {

                (target as DiaryPreviewActivity).run {

                    // Passing zero for both animations drops the transition animation as the
                    // preview finishes.
                    overridePendingTransition(0, 0)

                    finish()

                }
            }

            1 -> {

                (target as PatternLockActivity).run {

                    // While the close icon is hidden, the press is still consumed, so back cannot
                    // leave the lock screen.
                    if (binder.closeIcon.visibility == View.VISIBLE) {

                        finish()

                    }
                }
            }

            2 -> {

                (target as NotebookActivity).run {

                    val notebookLayout = screen

                    if (notebookLayout != null) {

                        // An editor screen without an onFinish handler falls through to the
                        // non-shelf case below and returns to the shelf.
                        if (notebookLayout.screen == "editor") {

                            val onFinish = notebookLayout.onFinish

                            if (onFinish != null) {

                                onFinish.invoke()

                                return
                            }
                        }

                        if (notebookLayout.screen == "reader") {

                            notebookLayout.reader?.openCover()

                            return
                        }

                        // Reordering is cancelled first, so one press ends reordering and a later
                        // press leaves the activity.
                        if (notebookLayout.screen == "shelf" &&
                            notebookLayout.reordering
                        ) {

                            notebookLayout.cancelReorder()

                            return
                        }

                        if (notebookLayout.screen != "shelf") {

                            notebookLayout.showShelfScreen(true)

                            return
                        }
                    }

                    // Reached only when there is no screen object, or when the shelf is showing
                    // without reordering.
                    finish()
                }
            }

            3 -> {

                (target as SimpleWebActivity).run {

                    // Web history is walked back one page per press before the activity closes.
                    if (webView?.canGoBack() == true) {

                        webView?.goBack()

                    } else {

                        finish()

                    }
                }
            }

            4 -> {

                val webView = (target as BaiduPanWebAuthActivity).webView

                if (webView?.canGoBack() == true) {

                    webView.goBack()

                } else {

                    val activity = target

                    val error = IllegalStateException("百度网盘授权已取消")

                    // The flag makes the cancellation reach the pending callback at most once.
                    if (!activity.callbackReceived) {

                        activity.callbackReceived = true

                        val callback = MediaUtils.pendingCallback

                        // The shared pending callback and state are cleared before posting, so a
                        // later authorization cannot deliver to this caller again.
                        MediaUtils.pendingCallback = null

                        MediaUtils.pendingState = null

                        activity.runOnUiThread(
                            CallbackRunnable(callback, 23, error)
                        )

                        activity.finish()
                    }
                }
            }

            5 -> {

                (target as OnlineLongTextPageActivity).run {

                    if (webView?.canGoBack() == true) {

                        webView?.goBack()

                    } else {

                        finish()

                    }
                }
            }

            6 -> {

                (target as BackPressHandler).invoke(this)
            }

            7 -> {

                val fragment = target as FragmentManager

                // Pending transactions run first so that entries committed but not yet executed
                // are counted and popped.
                fragment.executePendingTransactions()

                if (fragment.backStackEntryCount > 0) {

                    fragment.popBackStackImmediate()

                } else {

                    // Nothing to pop: the press goes on to the host's other callbacks.
                    val dispatcher = fragment.fragments.firstNotNullOfOrNull { it.activity }?.onBackPressedDispatcher
                    // Disabling this callback around the re-dispatch keeps it from receiving its
                    // own press, and it is re-enabled afterwards; if no fragment has an activity,
                    // the press is dropped.
                    isEnabled = false
                    dispatcher?.onBackPressed()
                    isEnabled = true

                }
            }

            8 -> {

                (target as ThirdPartyImportSourceActivity).finish()
            }

            9 -> {

                (target as HomeActivity).themeListener?.dismiss()
            }

            10 -> {

                val fragment =
                    target as DiaryCommentComposerDialogFragment

                // In any of these states the press is swallowed with no effect.
                if (
                    fragment.sendLocked ||
                    fragment.keyboardRequested ||
                    fragment.dismissed
                ) {
                    return
                }

                val window =
                    fragment.requireActivity().window

                val decorView = window.decorView

                if (DiaryCommentComposerDialogFragment.isImeVisible(decorView)) {

                    // While the keyboard is showing, a press only hides it; a press with the
                    // keyboard already hidden dismisses the dialog.
                    fragment.focusAttempts = 10


                    val controller =
                        WindowInsetsControllerCompat(window, fragment.input)

                    controller.hide(WindowInsetsCompat.Type.ime())

                } else {

                    fragment.hideKeyboardAndDismiss()
                }
            }

            11 -> {
                (target as SyncBar).collapse()
            }

            12 -> {

                (target as BackHost).run {

                    // Presses made while busy, while not ready, or with no pending back are
                    // consumed without action.
                    if (busy || !ready) return

                    if (!pendingBack) return

                    pendingBack = false

                    // Clearing pendingBack and disabling this callback forwards at most one
                    // request, and later presses pass to other callbacks until both are set again.
                    this@BackPressCallback.isEnabled = false

                    val listener = toolsListener

                    if (listener != null) {

                        listener.onBackRequested(this)

                    } else {

                        notifyBack(false)

                    }
                }
            }

            else -> {

                target as DiaryEditorActivity

                target.confirmDiscardAndExit()
            }
        }
    }
}
