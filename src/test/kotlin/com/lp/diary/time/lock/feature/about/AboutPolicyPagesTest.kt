/*
 * Taps rows on the About screen and follows each one to the page it opens, checking the started
 * activity's class and the URL that page's WebView last loaded. The open helper runs the main
 * looper after the click and again after the page is set up, so that work queued by either step
 * has run before the intent and the URL are read.
 */
package com.lp.diary.time.lock.feature.about

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.util6.ErrorReporter
import com.lp.common.uimodule.web.SimpleWebActivity
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutPolicyPagesTest {

    /** Taps [row] on the About screen and opens the page it starts; returns the page's loaded URL. */
    private fun open(row: (AboutActivity) -> View, screen: Class<out Activity>, web: (Activity) -> WebView?): String? {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        row(about).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the intent the click started, and the page is built from that same intent so it
        // receives whatever the About screen put into it.
        val started: Intent = shadowOf(about).nextStartedActivity
        assertEquals(screen.name, started.component!!.className)
        val page = Robolectric.buildActivity(screen, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(web(page)).lastLoadedUrl
    }

    /**
     * Gets the WebView of the online text page; the three policy rows share this lambda.
     */
    private val online = { a: Activity -> (a as OnlineLongTextPageActivity).webView }

    @Test
    fun eachPolicyRowOpensItsPageOnTheDocsSite() {
        // The expected URLs are read from ErrorReporter rather than written out here, so the test
        // checks which row opens which address.
        val site = ErrorReporter.getInstance()
        assertEquals(site.privacyPolicyUrl, open({ it.binder.linkItem1 }, OnlineLongTextPageActivity::class.java, online))
        assertEquals(site.userAgreementUrl, open({ it.binder.linkItem2 }, OnlineLongTextPageActivity::class.java, online))
        assertEquals(site.premiumAgreementUrl, open({ it.binder.premiumItem }, OnlineLongTextPageActivity::class.java, online))
    }

    @Test
    fun theIcpRowOpensTheFilingSiteInTheAppsWebPage() {
        // This row opens the general web activity, not the online text page, and the address it
        // loads is fixed.
        val url = open({ it.binder.feedbackItem }, SimpleWebActivity::class.java) { (it as SimpleWebActivity).webView }
        assertEquals("https://beian.miit.gov.cn/", url)
    }
}
