/*
 * Screen for setting a numeric password. onCreate inflates the layout and looks up four views one
 * by one, then wraps them in ActivityNumericPasswordSetupBinding. It throws a NullPointerException
 * naming the first view it cannot find. Once the views are bound, a check may send the user to
 * PerActivity. The screen also closes when LockUtils has no stored question answer. Otherwise
 * NumericPasswordSetupHandler receives each completed entry, and applyTheme colors the views;
 * applyTheme can run before binding and returns early in that case.
 */
package com.lp.diary.time.lock.feature.lock

import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.launch.BaseActivity
import app.lifecycle.task.LockUtils
import app.wrapper.DispatchAdapter
import app.ui.insets.ScreenInfo
import app.lock.callbacks.NumericPasswordSetupHandler
import app.util6.ErrorReporter
import collections.StateCache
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

class NumericPasswordSetupActivity : BaseActivity() {
    /**
     * Assigned only after all four views are found, which is why applyTheme checks isInitialized.
     */
    lateinit var binder: ActivityNumericPasswordSetupBinding
    var firstPassword: String? = null
    var passwordConfirmed = false

    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(this, binder.rootLayout, binder.rootLayout, false, false, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LayoutInflater.from(this).inflate(2131558451, null, false)
        // id always names the view being looked up, so the final exception reports the first
        // missing one. For example, if inputView is missing, it reports item_time_user.
        var id = R.id.item_time_token
        // Each lookup may return null; setup continues only while every result is non-null.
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
                        binder = ActivityNumericPasswordSetupBinding(root, tvSubtitle, inputView, tvError, topBar)
                        setContentView(root)

                        // The type is fixed to NUMERIC, so the check below always runs.
                        val type = LockType.NUMERIC
                        // Non-gesture locks go to PerActivity unless the native check lets setup continue
                        run gate@{
                            if (type != LockType.GESTURE) {
                                // Setup continues only if StateCache.flag is not false (null
                                // passes), shouldBypassInit returns true, and
                                // NativeLib.optimizeMemoryUsage returns true. The native call is
                                // reached only after the first two hold.
                                if (StateCache.flag != false && ErrorReporter.getInstance().shouldBypassInit()) {
                                    if (NativeLib.optimizeMemoryUsage()) {
                                        return@gate
                                    }
                                }

                                startActivity(Intent(this, PerActivity::class.java).putExtras(W1_2.x()))
                                finish()
                                // Returns from onCreate, skipping the question check, the handler
                                // and the theme.
                                return
                            }
                        }

                        // Without a stored answer, the screen closes with no setup.
                        if (LockUtils.loadUserQuestionAnswer() == null) {
                            finish()
                            return
                        }

                        val handler = NumericPasswordSetupHandler(this, 0)
                        // The handler receives the four-digit string each time the input view
                        // completes an entry.
                        binder.inputView.onComplete = handler

                        // Runs after binder is assigned, so applyTheme's guard passes.
                        applyTheme(ThemeManager.getCurrentTheme())
                        return
                    }
                }
            }
        }
        // Reached only when a lookup returned null.
        layout.resources.getResourceName(id).let { throw NullPointerException("Missing required view with ID: $it") }
    }

    override fun applyTheme(appTheme: ThemeColors) {
        if (!::binder.isInitialized) return
        // Reads the theme from ThemeTransitionManager, falling back to ThemeManager, rather than
        // from the appTheme argument.
        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val topBar = binder.topBar
        topBar.setup(getString(2131952862), false, { DispatchAdapter(11, this).onStop() }, textColor = theme.getSubtitleColor(), topBarBackColor = theme.getPressedColor())
        val root = binder.rootLayout
        root.setBackgroundColor(theme.getBackgroundColor())
        binder.tvSubtitle.setTextColor(theme.getSubtitleColor())
        binder.tvError.setTextColor(theme.getOutlineColor())
        // Also redraws the keys and dots.
        binder.inputView.updateColors()
    }
}
