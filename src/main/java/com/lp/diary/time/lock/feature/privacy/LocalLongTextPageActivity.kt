/*
 * Shows a bundled long text, chosen by an integer intent extra, as a titled page with a close bar.
 * onCreate inflates the layout, checks that both child views exist and wraps them in the binding,
 * and only then reads the extra to fill the title and body. getScreenInfo and the back handler
 * both go through that binding, so they depend on onCreate having run.
 */
package com.lp.diary.time.lock.feature.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.f
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.textpage.LongTextPageView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import app.theme.ThemeManager
import app.launch.BaseActivity
import databinding.LongTextPageBinding
import app.theme.ThemeColors
import app.ui.insets.ScreenInfo
import app.util6.ErrorReporter

class LocalLongTextPageActivity : BaseActivity() {
    private lateinit var binder: ActivityLocalLongTextPageBinding

    override fun applyTheme(colors: ThemeColors) {}
    /**
     * binder is assigned only in onCreate, so calling this earlier throws for the uninitialized
     * lateinit property.
     */
    override fun getScreenInfo(): ScreenInfo {
            val root = binder.root as ConstraintLayout
            return ScreenInfo(this, root, root, notNeedStatusBarPadding = true, notNeedNavigationBarPadding = true)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_local_long_text_page, null, false)
        // A null result aborts creation with the resource name of the missing id.
        val textPageView =
            D1_2.n(R.id.text_page, view) as LongTextPageView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.text_page),
                )
        val topBar =
            D1_2.n(R.id.top_bar, view) as CommonCloseTopBar?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.top_bar),
                )
        val layout = view as ConstraintLayout
        binder = ActivityLocalLongTextPageBinding(layout, textPageView, topBar)
        setContentView(layout)

        (binder.root as ConstraintLayout).setBackgroundColor(ThemeManager.getCurrentTheme().textColor)

        // A missing extra defaults to 1, the privacy policy; any value besides 1 and 2, such as 0
        // or 3, selects the premium terms.
        val contentType: Int = intent.getIntExtra("KEY_CONTENT_TYPE", 1)

        val title: String? =
            when (contentType) {
                1 -> f.k(R.string.privacy_policy)
                2 -> f.k(R.string.user_terms)
                else -> f.k(R.string.premium_user_terms)
            }

        // Each branch mirrors the title choice above, so the title and body always refer to the
        // same document.
        var content: String? =
            when (contentType) {
                1 -> ErrorReporter.instance.privacyPolicyContent
                2 -> ErrorReporter.instance.userAgreementContent
                else -> ErrorReporter.instance.premiumAgreementContent
            }

        // A null body is shown as an empty page rather than left unset.
        if (content == null) content = ""
        val longTextPageView =
            binder.textPage as LongTextPageView
        // If the page view has no binding, the safe call skips the text and the page stays blank.
        val longTextPageViewBinding =
            longTextPageView.mViewBinding as LongTextPageBinding?
        longTextPageViewBinding?.content?.text = content

        val longTextPageView2 =
            binder.textPage as LongTextPageView
        val longTextPageViewBinding2 =
            longTextPageView2.mViewBinding as LongTextPageBinding?
        longTextPageViewBinding2?.title?.text = title

        (binder.topBar as CommonCloseTopBar).setup(
            "",
            false,
            { onClickBack(binder.topBar) },
            textColor = ThemeManager.getCurrentTheme().subtitleColor,
            topBarBackColor = ThemeManager.getCurrentTheme().pressedColor,
        )
    }

    /**
     * Bound as the top bar's click action, with an empty bar title; it closes the page and returns
     * no result.
     */
    private fun onClickBack(v: View) {
        finish()
    }
}
