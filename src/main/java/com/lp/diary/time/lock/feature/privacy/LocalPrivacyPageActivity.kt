/*
 * Shows the privacy policy or the user agreement as a long text page, chosen by the
 * KEY_PRIVACY_TYPE extra. onCreate inflates and checks the views by hand, wraps them in
 * ActivityPrivacyBinding before setContentView, and paints the theme background and status bar. It
 * then makes sure DiffManager holds a DiffHandle, tells it which document is loading and sets the
 * page title.
 */
package com.lp.diary.time.lock.feature.privacy

import android.os.Bundle
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.lp.common.uimodule.textpage.LongTextPageView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import app.launch.BaseActivity
import ja.ActivityPrivacyBinding
import app.theme.ThemeManager
import statusbar.StatusBarHelper
import app.theme.ThemeColors

class LocalPrivacyPageActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any use; reading it earlier throws because it is lateinit.
     */
    private lateinit var binder: ActivityPrivacyBinding;
    /**
     * Leaves the page as it is on a theme change; the background color is applied only once, in
     * onCreate.
     */
    override fun applyTheme(newTheme: ThemeColors) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inflate the layout and bind its views, failing on a missing one
        val view = LayoutInflater.from(this).inflate(R.layout.activity_privacy, null, false)
        val longTextPageView: LongTextPageView? = view.findViewById(R.id.longTextPageView)
        if (longTextPageView == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.longTextPageView))
        }
        val lyTitle: CommonCloseTopBar? = view.findViewById(R.id.ly_title)
        if (lyTitle == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ly_title))
        }
        // The root is passed twice, so binder.rootPage and the content view are the same
        // ConstraintLayout.
        val rootLayout = view as ConstraintLayout
        binder = ActivityPrivacyBinding(rootLayout, longTextPageView, lyTitle, rootLayout)
        setContentView(rootLayout)
        // The cast throws if the current theme is not a ThemeColors.
        val theme = ThemeManager.getCurrentTheme()
        binder.rootPage.setBackgroundColor(theme.backgroundColor)
        StatusBarHelper.setup(this, binder.rootPage, true);

        // A missing extra defaults to true, so the privacy page shows unless the caller passes
        // false.
        val isPrivacy: Boolean = intent.getBooleanExtra("KEY_PRIVACY_TYPE", true)
        val title = if (isPrivacy) "Privacy Policy" else "User Agreement"

        var diffHandle: DiffHandle? = DiffManager.diffHandle
        if (diffHandle == null) {
            // create the channel's handle on first use
            diffHandle = try {
                (if (!StringUtil.isSameText("china", "china")) Class.forName("com.lp.channel.google.GoogleHandle")
                else DefaultDiffHandle::class.java).newInstance() as DiffHandle
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A failed creation stores null, so the next onCreate tries again instead of reusing a
            // bad handle.
            DiffManager.diffHandle = diffHandle
        }

        if (isPrivacy) {
            // The !! throws if no handle could be created above.
            diffHandle!!.loadPrivacy()
        } else {
            diffHandle!!.loadAgreement()
        }

        // The subtitle is blanked so only the chosen title shows on the page.
        binder.longTextPageView.mViewBinding?.subtitleView?.text =  ""
        binder.longTextPageView.mViewBinding?.titleView?.text =  title

        // The top bar has no text of its own and its close action finishes this activity.
        binder.lyTitle.setup("", false, { finish() }, getColor(R.color.common_icon_tint))
    }
}
