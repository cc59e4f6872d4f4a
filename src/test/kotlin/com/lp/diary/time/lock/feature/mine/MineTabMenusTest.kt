/*
 * Opens HomeActivity on its mine tab and works the card views found by type in its view tree. Each
 * menu tile must start the screen it names, the rate card must cope with no store app, and the
 * profile name must change through its edit dialog. Every activity built here is kept in opened
 * and torn down in reverse after each test. Each started intent is also built into its activity,
 * so the screen is shown to open, not only named.
 */
package com.lp.diary.time.lock.feature.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.waitFor
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.feature.about.AboutActivity
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.After
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.feature.sync.SyncWorker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineTabMenusTest {

    /**
     * Depth-first search. It returns the view itself if it has the type, otherwise the first match
     * among the children in child order, or null. With two cards of one class, only the first is
     * found.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * The controllers of every activity built here, in the order they were built.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** The live-activity stack outlives the test: the screens opened here leave it again. */
    @After
    fun closeScreens() {
        // Reversed so that the last screen opened is destroyed first and home last, as a stack
        // unwinds.
        opened.asReversed().forEach { it.pause().stop().destroy() }
    }

    /** HomeActivity on its mine tab; no sync progress of an earlier test (its finished bar would be shown). */
    private fun mineTab(): HomeActivity {
        ProcessState.neverSet(SyncWorker.progressLiveData)
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        opened.add(homeController)
        // Page 3 is the mine tab. Idling after setting it lets the pager build that page, so find
        // can reach its cards.
        homeController.get().binder.viewPager.currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        return homeController.get()
    }

    @Test
    fun eachMenuOfTheMineTabOpensItsScreenAndThatScreenOpens() {
        // the manifest's provider that keeps the live-activity stack, which the menus navigate from
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val home = mineTab()
        // The !! make a missing card or binding fail the test here.
        val one = find(home.window.decorView, MineCardOneView::class.java)!!.mViewBinding!!
        val two = find(home.window.decorView, MineCardTwoView::class.java)!!.mViewBinding!!
        // Each tile paired with the activity its click must start: four tiles on the first card
        // and seven on the second.
        val menus: List<Pair<View, Class<out Activity>>> = listOf(
            one.themeDesignLayout to ThemeDesignActivity::class.java,
            one.timelineStyleLayout to TimeLineDesignActivity::class.java,
            one.diaryPageStyleLayout to DiaryPageStyleActivity::class.java,
            one.commonSettingLayout to CommonSettingActivity::class.java,
            two.layout to AboutActivity::class.java,
            two.layout1 to TagLabMangerActivity::class.java,
            two.layout2 to NotebookActivity::class.java,
            two.layout3 to MoodManageActivity::class.java,
            two.layout4 to BackupActivity::class.java,
            two.layout5 to RecycleBinActivity::class.java,
            two.layout6 to LockManagerActivity::class.java,
        )
        for ((tile, screen) in menus) {
            // Advances the looper clock by a second and runs what falls due, so each click comes a
            // second of app time after the one before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            tile.performClick()
            // nextStartedActivity consumes the intent, so each pass sees only what its own click
            // started. If nothing started it is null, and the assert fails on a null class name.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started?.component?.className)
            // the screen the menu names opens from that intent
            opened.add(Robolectric.buildActivity(screen, started).setup())
        }
    }

    @Test
    fun theRateCardWithNoStoreAppOnTheDeviceLeavesTheScreenOpen() {
        val home = mineTab()
        val rate = find(home.window.decorView, MineCardThreeView::class.java)!!.mViewBinding!!.rateLayout
        // no app answers the store link: starting it throws, as on such a device
        shadowOf(home.application).checkActivities(true)
        // Lets a second of looper time pass before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rate.performClick()
        // The failed start hides the card, and no exception escapes the click.
        assertEquals(View.GONE, rate.visibility)
    }

    @Test
    fun theProfileNameIsEditedAndShown() {
        val home = mineTab()
        val profile = find(home.window.decorView, HeadInfoView::class.java)!!.mViewBinding!!
        // a tap on the name opens the edit dialog over the screen
        profile.headTextView.performClick()
        // Lets the dialog appear. Its fields are then looked up in the activity's own view tree.
        shadowOf(Looper.getMainLooper()).idle()
        home.window.decorView.findViewById<EditText>(R.id.edtMain).setText("Ann's diary")
        home.window.decorView.findViewById<View>(R.id.btnPositive).performClick()
        // Polls until the header shows the new name. The first lambda builds the failure message.
        waitFor({ "the name shown: " + profile.headTextView.text }) { profile.headTextView.text.toString() == "Ann's diary" }
        // The edit field has left the view tree, so the dialog has closed.
        assertEquals(null, home.window.decorView.findViewById<View>(R.id.edtMain))
    }
}
