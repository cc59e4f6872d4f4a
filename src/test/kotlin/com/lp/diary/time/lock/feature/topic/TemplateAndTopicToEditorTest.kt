/*
 * Starts diary entries from three places and opens DiaryEditorActivity with the exact intent each
 * one started. editorShows() then waits until the editor's paragraphs read as expected. Before
 * each test there is one stored template, "Gratitude", whose richContent is "<p>Three good
 * things:</p>". The first-open flag is already true. The three paths are the home top bar into the
 * template list, a topic picked on the topic tab with its done card, and two topics picked in
 * TopicPickerActivity. A topic reaches the editor as the topic_attach extra and shows there as the
 * topic's text followed by a colon.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common2.PrefsStore
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import com.dylanc.longan.ActivityStackProvider
import contract.EditorNavigationContract
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import template.TemplateDefaults

/**
 * Starting an entry from the templates and topics screens: a template's text, or the picked topic
 * (from the topic tab's done card or from the older TopicPickerActivity), is what the editor shows.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateAndTopicToEditorTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    /**
     * A getter, so the DAO is fetched from the app database on each use.
     */
    private val dao get() = AppBridge.getDatabase().templateDao()

    @Before
    fun oneStoredTemplate() {
        HomeDiaries.startApp()
        dao.getAll().forEach { dao.delete(it) }
        // Marks the first-open check as already run, so the screen lists the stored template as it
        // is.
        PrefsStore.putBoolean("TEMPLATE_FIRST_OPEN_CHECK", true)
        // stored as the built-in template is (TemplateDefaults: the page's HTML, then the diary it was built from)
        val json = JSONObject(TemplateDefaults.lines()).put("richContent", "<p>Three good things:</p>")
        // The template JSON is the built-in one with only richContent replaced. The editor shows
        // "Three good things:" from it.
        dao.insert(TemplateInfo(null, "Gratitude", "three things", json.toString(), 1, 1_000L, "tpl-gratitude", 1))
    }

    /**
     * Collects the text of every EditText under the view except the title, depth-first and in
     * child order.
     */
    private fun texts(view: View): List<String> = when {
        view is EditText && view.id != R.id.titleEdit -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the editor with the intent a screen started it with; waits until its paragraphs hold [expected]. */
    private fun editorShows(started: Intent, expected: String) {
        // Checks the captured intent targets the editor before building the editor from it.
        assertEquals(DiaryEditorActivity::class.java.name, started.component!!.className)
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, started).setup().get()
        idleUntil({ "'$expected' in the editor, shown: " + texts(editor.binding.editContent) }) {
            // Paragraphs are joined with newlines and trimmed, so empty paragraphs at either end
            // are ignored. For example, ["Three good things:", ""] gives "Three good things:".
            texts(editor.binding.editContent).joinToString("\n").trim() == expected
        }
    }

    @Test
    fun aTemplateOpenedFromTheHomeTopBarStartsAnEntryWithItsText() {
        // the top bar opens templates over the top activity, which the app's activity stack records
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val home = HomeDiaries.startHome()
        idleUntil({ "the timeline tab" }) { home.supportFragmentManager.fragments.any { it is TimelineFragment && it.view != null } }
        val timeline = home.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
        // The action button on the timeline's top bar is the one that opens the templates screen.
        timeline.binding!!.topBar.mViewBinding!!.actionButton.performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(TemplateAndTopicActivity::class.java.name, opened.component!!.className)

        // The templates screen is built from the intent the home screen started, as the app would
        // open it.
        val screen = Robolectric.buildActivity(TemplateAndTopicActivity::class.java, opened).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.id_a0669)
        // Rows appear after the templates load, so the test waits for a first child.
        idleUntil({ "the template row" }) { list.childCount > 0 }
        // The only stored template is the first row.
        assertEquals("Gratitude", list.getChildAt(0).findViewById<TextView>(R.id.tvTopic).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.cvTopic).performClick()
        editorShows(shadowOf(screen).nextStartedActivity, "Three good things:")
    }

    @Test
    fun theTopicTabsDoneCardStartsAnEntryWithThePickedTopic() {
        val screen = Robolectric.buildActivity(TemplateAndTopicActivity::class.java).setup().get()
        // Switches the screen to its topic pages.
        screen.binder.textH.performClick()
        // Picks the visible TopicFragment. It is a lambda, so each poll looks again as pages
        // attach.
        val firstPage = { screen.supportFragmentManager.fragments.filterIsInstance<TopicFragment>().firstOrNull { it.view?.isShown == true } }
        // The test needs more than one row, because it uses the row at index 1.
        idleUntil({ "the first topic page" }) { (firstPage()?.binding?.recyclerView?.childCount ?: 0) > 1 }
        val row = firstPage()!!.binding!!.recyclerView.getChildAt(1)
        // the first tab is the study group; its second topic
        val topic = row.findViewById<TextView>(R.id.titleText).text.toString()
        assertEquals(screen.getString(R.string.topic_1_book), topic)
        row.findViewById<View>(R.id.cardContent).performClick()

        // After a topic is picked, the done card viewD is shown and its click starts the editor.
        assertTrue(screen.binder.viewD.isShown)
        screen.binder.viewD.performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(topic, started.getStringExtra("topic_attach"))
        // The picked topic opens the entry as its text followed by a colon.
        editorShows(started, "$topic:")
    }

    @Test
    fun aTopicPickedInTheTopicPickerIsAttachedToTheNewEntry() {
        val app = RuntimeEnvironment.getApplication()
        val picker = Robolectric.buildActivity(TopicPickerActivity::class.java,
            EditorNavigationContract().createIntent(app, arrayListOf())).setup().get()
        val page = { picker.supportFragmentManager.fragments.filterIsInstance<TopicPageFragment>().firstOrNull { it.view?.isShown == true } }
        // Each topic page's own view is the RecyclerView of its topics.
        idleUntil({ "the first topic page" }) { ((page()?.view as? RecyclerView)?.childCount ?: 0) > 0 }
        val rows = page()!!.view as RecyclerView
        val first = rows.getChildAt(0).findViewById<TextView>(R.id.titleText).text.toString()
        val third = rows.getChildAt(2).findViewById<TextView>(R.id.titleText).text.toString()
        rows.getChildAt(0).findViewById<View>(R.id.cardContent).performClick()
        rows.getChildAt(2).findViewById<View>(R.id.cardContent).performClick()

        picker.binder.btnNext.performClick()
        val started = shadowOf(picker).nextStartedActivity
        // Both picked topics arrive comma-joined, in the order they were tapped.
        assertEquals("$first,$third", started.getStringExtra("topic_attach"))
        // The editor holds first:, three empty paragraphs and third:. Joined with "\n", those five
        // paragraphs give the four newlines between the two topics.
        editorShows(started, "$first:\n\n\n\n$third:")
    }
}
