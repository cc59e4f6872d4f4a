/*
 * Shows the onboarding paywall. It fills fixed texts, wires five clickable views to
 * OnboardingPaywallClickListener, requests product info from ErrorReporter and observes
 * PaySuccessFlagHolder.userInfoData. Results come back through PaywallResultHandler instances,
 * index 1 for product info and 0 for the observer. A wait dialog is kept in loadingDialog between
 * showLoadingDialog and dismissLoadingDialog. openHome clears the task, starts HomeActivity and
 * finishes. The activity acts as its own ScreenInfoProvider, handing insets and status-bar work to
 * ColorResolver.
 */
package com.lp.diary.time.lock.feature.guide.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import app.backup.ObserverWrapper
import app.common.util.ColorResolver
import app.dialog.DialogHelper
import app.dialog.ProgressDialogFragment
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.onboarding.OnboardingPaywallClickListener
import pay.PaySuccessFlagHolder
import app.onboarding.PaywallFlowCallback
import app.onboarding.PaywallResultHandler
import app.theme.ThemeManager
import app.util.Helpers
import app.util.CommentLongClickListener
import app.util6.ErrorReporter
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diff.common.data.ProductInfo

class OnboardingPaywallActivity : AppCompatActivity(), ScreenInfoProvider {

    /**
     * Read from the launching intent in onCreate; null when that extra is absent.
     */
    var pendingThemeId: String? = null
    var productInfo: ProductInfo? = null
    /**
     * Set by showLoadingDialog and cleared by dismissLoadingDialog; null means there is nothing to
     * dismiss.
     */
    var loadingDialog: ProgressDialogFragment? = null

    /**
     * Looks up the root by id on every call, so it only finds it after setContentView.
     */
    override fun getScreenInfo(): ScreenInfo {
        val root = findViewById<View>(2131363361)
        return ScreenInfo(this, root, root, false, false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558452)
        setPaddingForContentSafe(null)

        pendingThemeId = intent.getStringExtra(KEY_PENDING_THEME_ID)

        ErrorReporter.getInstance().getEventTracker()

        // All five views share one listener type, each with its own index from 0 to 4.
        findViewById<ImageView>(2131362011).setOnClickListener(OnboardingPaywallClickListener(this, 0))
        findViewById<TextView>(2131362019).setOnClickListener(OnboardingPaywallClickListener(this, 1))
        findViewById<TextView>(2131362067).setOnClickListener(OnboardingPaywallClickListener(this, 2))
        findViewById<TextView>(2131362086).setOnClickListener(OnboardingPaywallClickListener(this, 3))
        findViewById<TextView>(2131362057).setOnClickListener(OnboardingPaywallClickListener(this, 4))

        val titleArgs = arrayOf<Any?>(getString(2131951691))
        val titleView = findViewById<TextView>(2131363868)
        Helpers.setFormattedText(titleArgs, 1, f.k(2131953418), titleView)
        findViewById<TextView>(2131363917).text = f.k(2131953423)
        findViewById<TextView>(2131363134).text = f.k(2131953429)
        findViewById<TextView>(2131363902).text = f.k(2131953421)
        val priceView = findViewById<TextView>(2131363135)
        val priceFormat = f.k(2131953412)
        // The price starts as a three-dash placeholder inserted into the price format.
        Helpers.setFormattedText(arrayOf<Any?>("---"), 1, priceFormat, priceView)

        // Null-safe lookup, so a layout without this view skips it. Posting puts the runnable on
        // the view's queue to run after onCreate returns, not inside it.
        findViewById<View>(2131363682)?.let { target ->
            target.post(CommentLongClickListener(this, 28, target))
        }

        // PaywallResultHandler index 1 receives the product list for this activity.
        ErrorReporter.getInstance().getPurchaseProductInfoList(this, PaywallResultHandler(this, 1))

        // When bypass is on, the second clickable view gets other text, is disabled and dimmed to
        // 40% opacity.
        if (ErrorReporter.getInstance().shouldBypassInit()) {
            findViewById<TextView>(2131362019).apply {
                text = f.k(2131953363)
                isEnabled = false
                alpha = 0.4f
            }
        }

        // Observed with this activity as lifecycle owner, so delivery follows its started state
        // and stops when it is destroyed.
        val paySuccess = PaySuccessFlagHolder.userInfoData
        val observer = PaywallResultHandler(this, 0)
        paySuccess.observe(this, ObserverWrapper(2, observer))
    }

    fun dismissLoadingDialog() = dismissLoadingDialog(this)

    /**
     * Colors are read from the current theme at call time. The new dialog overwrites any earlier
     * reference in loadingDialog.
     */
    fun showLoadingDialog() {
        loadingDialog = m_2.showWaitDialog(
            this,
            ThemeManager.getCurrentTheme().baseColor,
            ColorResolver.resolveColor(2131099709),
            ThemeManager.getCurrentTheme().dayTextColor,
            f.k(2131952017),
            ThemeManager.getCurrentTheme().dividerColor,
            PaywallFlowCallback(this)
        )
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so Back cannot return to
     * onboarding; extra_skip_splash is set for HomeActivity.
     */
    fun openHome() {
        val home = Intent(this, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_skip_splash", true)
        }
        startActivity(home)
        finish()
    }

    override fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo) {
        ColorResolver.refreshStatusBarColor(activity, screenInfo)
    }

    override fun setPaddingForContent(screenInfo: ScreenInfo, callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContent(this, screenInfo, callback)
    }

    override fun setPaddingForContentSafe(callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContentSafe(this, callback)
    }

    companion object {
        const val KEY_PENDING_THEME_ID = "pendingThemeId"

        // Sums the top offsets of target and its parents up to ancestor
        @JvmStatic
        fun computeTopOffset(target: View, ancestor: ViewGroup): Int {
            var offset = 0
            var current: View = target
            while (current != ancestor && current.parent is View) {
                offset += current.top
                current = current.parent as View
            }
            return offset
        }

        @JvmStatic
        fun showPurchaseDialog(activity: OnboardingPaywallActivity) {
            DialogHelper.showIconWithTextDialog(
                activity,
                2131231104,
                ThemeManager.getCurrentTheme().baseColor,
                ThemeManager.getCurrentTheme().dayTextColor,
                f.k(2131952325),
                ThemeManager.getCurrentTheme().dividerColor,
                null,
                PaywallFlowCallback(activity)
            )
        }

        @JvmStatic
        fun dismissLoadingDialog(activity: OnboardingPaywallActivity) {
            activity.loadingDialog?.let {
                if (it.isAdded) it.dismissAllowingStateLoss()
            }
            activity.loadingDialog = null
        }
    }
}
