/*
 * Runs the store screen and the premium page against an AppServerStandIn that is created before
 * each test and closed after it. Each test builds its activity with Robolectric. It then does one
 * of two things: it polls with waitFor until the server's prices reach the plan panel, or it lays
 * out a list by hand so that its rows exist. It then reads the views back as text. The texts
 * helper flattens a view tree into strings, which serve both the membership checks and the failure
 * messages.
 */
package com.lp.diary.time.lock.feature.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.model.f
import com.lp.diary.time.lock.AppServerStandIn
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.premium.PremiumActivity
import com.lp.diary.time.lock.feature.premium.PremiumBtnPannel
import com.lp.diary.time.lock.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The store screen with the app's server on this machine (its address the app's server setting):
 * the feature rows, and the plan cards with the titles and prices the server lists; the premium
 * page's plan cards show them too, and its title row's close icon closes it.
 */
@RunWith(RobolectricTestRunner::class)
class PerActivityStoreTest {

    private lateinit var server: AppServerStandIn

    @Before
    fun standIn() {
        // A new server for every test, closed again in stop, so no test shares a server with
        // another.
        server = AppServerStandIn()
    }

    @After
    fun stop() = server.close()

    /**
     * Depth-first walk: a TextView gives its text, a ViewGroup joins its children's results in
     * child order, and any other view gives nothing. For example, a layout holding TextView "A"
     * and a frame with TextView "B" yields ["A", "B"].
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theStoreShowsTheFeaturesAndThePricesFromTheServer() {
        val activity = Robolectric.buildActivity(PerActivity::class.java).setup().get()
        val panel = activity.binder.pannel.mViewBinding!!
        // The prices arrive from the server after setup, so the test polls until the normal price
        // reads ¥12.00; the lambda lists the panel's texts only for the failure message.
        waitFor({ "prices shown: " + texts(panel.root) }) { panel.tvNormalPrice.text.toString() == "¥12.00" }

        assertEquals("Monthly", panel.tvNormalTitle.text.toString())
        assertEquals("Lifetime", panel.tvSmallTitle.text.toString())
        assertEquals("¥98.00", panel.tvSmallPrice.text.toString())
        // The preselected plan's offer line quotes its price.
        assertTrue(panel.tvOfferPrice.text.toString(), "¥12.00" in panel.tvOfferPrice.text.toString())

        val list = activity.binder.recycler
        // The RecyclerView has no size until it is measured and laid out; a 1080 by 20000 box lets
        // it bind enough rows for texts to find them.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        // The item count comes from the adapter, so it covers every row whether or not it was
        // bound.
        assertEquals(22, list.adapter!!.itemCount)
        // The three strings are looked up by resource id through f.k, and the check only needs
        // them somewhere among the bound rows' texts.
        assertTrue(texts(list).containsAll(listOf(f.k(2131952426), f.k(2131952320), f.k(2131953914))))
    }

    @Test
    fun thePremiumPageShowsThePricesFromTheServer() {
        val controller = Robolectric.buildActivity(PremiumActivity::class.java).setup()
        val panel = (controller.get().binder.btnPanel as PremiumBtnPannel).mViewBinding!!
        // The monthly price view stays empty until the server's list arrives, so the test waits
        // for any text before comparing.
        waitFor("the premium page's prices") { panel.monthlyPrice.text.isNotEmpty() }
        assertEquals("Monthly ¥12.00", panel.monthlyPrice.text.toString())
        assertEquals("Lifetime ¥98.00", panel.lifetimePrice.text.toString())
        // The page is taken through pause, stop and destroy so it is not left live once the test
        // ends.
        controller.pause().stop().destroy()
    }

    @Test
    fun thePremiumPagesCloseIconClosesIt() {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val list = activity.binder.premiumFeatureList
        // The close icon sits inside the feature list, so the list is laid out first, letting its
        // rows bind and the icon exist for findViewById.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        list.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
