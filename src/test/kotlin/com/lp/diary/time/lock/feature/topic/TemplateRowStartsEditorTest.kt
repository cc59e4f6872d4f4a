/*
 * Two Robolectric tests of TemplateAndTopicActivity, run against the app database. Before each
 * test the template table is emptied and one template is stored. open() builds the screen and runs
 * the main looper until the template adapter has models. The first test taps that template's row
 * and checks the intent that starts DiaryEditorActivity. The second sets a topic through the view
 * model and checks that viewD takes the theme's indicator colour while the screen stays open.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common2.PrefsStore
import app.feature.AppBridge
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import template.TemplateDefaults

/** The templates tab lists the stored templates; tapping one starts the editor with it. A topic pick restyles the card. */
@RunWith(RobolectricTestRunner::class)
class TemplateRowStartsEditorTest {

    @Before
    fun oneStoredTemplate() {
        val dao = AppBridge.getDatabase().templateDao()
        // Every stored template is deleted so the list holds only the one inserted below.
        dao.getAll().forEach { dao.delete(it) }
        PrefsStore.putBoolean("TEMPLATE_FIRST_OPEN_CHECK", true)
        // "Morning" is the row title the first test reads, and "tpl-morning" is the uuid it
        // expects in the template_uuid extra.
        dao.insert(TemplateInfo(null, "Morning", "a morning page", TemplateDefaults.lines(), 3, 1_000L, "tpl-morning", 1))
    }

    private fun open(): TemplateAndTopicActivity {
        val a = Robolectric.buildActivity(TemplateAndTopicActivity::class.java).setup().get()
        // The 20-second bound is wall-clock time. Each pass runs the queued main-looper tasks and
        // then sleeps 20 ms, so work outside the main looper has time to deliver its result.
        val deadline = System.currentTimeMillis() + 20_000
        // isNullOrEmpty keeps waiting both while the adapter is still null and while its list is
        // empty.
        while (a.templateAdapter?.models.isNullOrEmpty()) {
            if (System.currentTimeMillis() > deadline) fail("the template list never filled")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return a
    }

    @Test
    fun tappingAStoredTemplateOpensTheEditorWithIt() {
        val a = open()
        val list = a.findViewById<RecyclerView>(R.id.id_a0669)
        // A RecyclerView has no child views until it is measured and laid out. The 1080 by 4000
        // box gives it room to bind rows, so getChildAt(0) is the first one.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val row = list.getChildAt(0)
        assertEquals("Morning", row.findViewById<TextView>(R.id.tvTopic).text.toString())
        row.findViewById<View>(R.id.cvTopic).performClick()

        // nextStartedActivity takes the latest started intent off the shadow's queue. If nothing
        // was started it is null, and the next line fails.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(DiaryEditorActivity::class.java.name, started.component!!.className)
        assertEquals("tpl-morning", started.getStringExtra("template_uuid"))
        // The default is true, so this only passes when the extra is present and set to false.
        assertFalse(started.getBooleanExtra("for_edit_template", true))
        assertTrue(a.isFinishing)
    }

    @Test
    fun aTopicPickKeepsTheScreenAndStylesTheCardAsPicked() {
        val a = open()
        // setShowId takes index 0 and a TopicItemInfo, and the idle that follows lets queued
        // updates restyle the card.
        a.viewModel.setShowId(0, TopicItemInfo(0, "wake", "When did I get up?", "u-wake"))
        shadowOf(Looper.getMainLooper()).idle()
        // When the transition manager's current theme is not a ThemeColors, the default theme is
        // used instead.
        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()
        assertEquals(theme.getIndicatorColor(), (a.binder.viewD as MaterialCardView).cardBackgroundColor.defaultColor)
        assertFalse(a.isFinishing)
    }
}
