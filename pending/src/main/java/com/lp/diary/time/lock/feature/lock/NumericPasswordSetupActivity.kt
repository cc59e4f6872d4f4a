package com.lp.diary.time.lock.feature.lock

import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.launch.BaseActivity
import app.dialog2.SingletonFactory
import app.lifecycle.task.LockUtils
import app.bridge2.MoodDataAccess
import app.wrapper.DispatchAdapter
import app.ui.insets.ScreenInfo
import app.lock.callbacks.NumericPasswordSetupHandler
import app.util6.ErrorReporter
import collections.ListUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.list.PerActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Screen for choosing a four-digit numeric password.
 */
class NumericPasswordSetupActivity : BaseActivity() {
    lateinit var binder: MoodDataAccess
    var savedPassword: String? = null
    var isConfirming = false

    override fun getScreenInfo(): ScreenInfo {
        val inset = SingletonFactory(9)
        return ScreenInfo(this, binder.observer, binder.observer, false, false, null, inset)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LayoutInflater.from(this).inflate(2131558451, null, false)
        // id tracks the view being looked up, so the exception below names the first one missing.
        var id = R.id.item_time_token
        val tvSubtitle = D1_2.n(R.id.item_time_token, layout) as TextView?
        if (tvSubtitle != null) {
            id = R.id.item_time_user
            val inputView = D1_2.n(R.id.item_time_user, layout) as NumericPasswordInputView?
            if (inputView != null) {
                id = R.id.item_time_year
                val tvError = D1_2.n(R.id.item_time_year, layout) as TextView?
                if (tvError != null) {
                    val root = layout as LinearLayout
                    id = R.id.searchLayout
                    val topBar = D1_2.n(R.id.searchLayout, layout) as CommonCloseTopBar?
                    if (topBar != null) {
                        binder = MoodDataAccess(root, tvSubtitle, inputView, tvError, root, topBar, 6)
                        setContentView(root)

                        val type = LockType.NUMERIC
                        // Non-gesture locks go to PerActivity unless the native check lets setup continue
                        run gate@{
                            if (type != LockType.GESTURE) {
                                // A null bypassEnabled counts as enabled. All three checks must
                                // pass to stay on this screen.
                                if (ListUtils.bypassEnabled != false && ErrorReporter.getInstance().shouldBypassInit()) {
                                    if (NativeLib.optimizeMemoryUsage()) {
                                        return@gate
                                    }
                                }

                                startActivity(Intent(this, PerActivity::class.java).putExtras(W1_2.x()))
                                finish()
                                return
                            }
                        }

                        // Setup requires loadUserQuestionAnswer to return a value; otherwise the
                        // screen closes.
                        if (LockUtils.loadUserQuestionAnswer() == null) {
                            finish()
                            return
                        }

                        // The handler receives the four-digit string through onComplete.
                        val handler = NumericPasswordSetupHandler(this, 0)
                        (binder.listener as NumericPasswordInputView).onComplete = handler

                        // This must come after binder is assigned, because applyTheme returns
                        // early until then.
                        applyTheme(ThemeManager.getCurrentTheme())
                        return
                    }
                }
            }
        }
        layout.resources.getResourceName(id).let { throw NullPointerException("Missing required view with ID: $it") }
    }

    override fun applyTheme(appTheme: ThemeColors) {
        // Returns quietly if this is called before onCreate has bound the views.
        if (!::binder.isInitialized) return
        // Colors come from the transition theme when one is active, falling back to the current
        // theme.
        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val topBar = binder.dialog as CommonCloseTopBar
        topBar.setup(getString(2131952862), false, DispatchAdapter(11, this), subtitleColor = theme.getSubtitleColor(), pressedColor = theme.getPressedColor())
        val root = binder.observer as LinearLayout
        root.setBackgroundColor(theme.getBackgroundColor())
        (binder.callback as TextView).setTextColor(theme.getSubtitleColor())
        (binder.source as TextView).setTextColor(theme.getOutlineColor())
        (binder.listener as NumericPasswordInputView).updateColors()
    }
}
