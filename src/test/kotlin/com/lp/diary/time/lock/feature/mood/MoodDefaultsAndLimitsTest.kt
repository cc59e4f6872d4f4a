/*
 * Checks the mood rules against the shared database and MoodManageActivity. The eight built-in
 * moods are seeded with set order, type and scores, and seeding again adds nothing even when every
 * row is hidden. Editing a built-in mood as a free user leads to PerActivity, and the add button
 * opens the editor until 80 moods are cached, then shows a notice. Rows changed or added by a test
 * are restored or deleted in finally, because the database outlives the test.
 */
package com.lp.diary.time.lock.feature.mood

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.MoodInfo
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
import mood.loader.InitDefaultMoodsCoroutine
import mood.loader.MoodLoaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors
import com.lp.diary.time.lock.waitFor

/**
 * The moods' rules: the eight built-in moods seeded at start and not again; the built-in kind locked
 * for a free user; the manager's "add" opening the editor below 80 moods and a notice at 80.
 */
@RunWith(RobolectricTestRunner::class)
class MoodDefaultsAndLimitsTest {

    /**
     * A getter, so the database is looked up again on each use.
     */
    private val dao get() = AppBridge.getDatabase().moodDataAccess()

    /**
     * Runs the block on a new single-thread executor and blocks until it returns. A failure comes
     * back wrapped in an ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Returns only once the activity's moods list is not empty.
     */
    private fun openManager(): Pair<MoodManageActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MoodManageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(2131363380)
        waitFor({ "the moods listed" }) { activity.moods.isNotEmpty() }
        return activity to list
    }

    @Test
    fun theEightBuiltInMoodsAreSeededInOrderAndNotSeededAgain() {
        val defaults = listOf("happy", "fill", "notbad", "normal", "dispirited", "sad", "unhappy", "ungry")
        // Each built-in uuid must have an active row; the !! fails the test if one is missing.
        val seeded = MoodLoaderManager.getDefaultMoods().map { dao.findActiveMoodByUuid(it.uuid)!! }
        assertEquals(defaults.size, seeded.size)
        // sortNum runs 0 to 7 in the order of the built-in list.
        assertEquals((0..7).toList(), seeded.map { it.sortNum })
        assertTrue(seeded.all { it.type == 0 })
        // The first built-in mood has the top score of 1.5 and the last has the bottom score of
        // -1.5.
        assertEquals(listOf(1.5f, -1.5f), listOf(seeded.first().score, seeded.last().score))

        // rows that are all hidden are still rows: starting again seeds nothing
        val all = offMain { dao.loadAllMoods() }
        // Each row is hidden by storing a copy with status 0.
        all.forEach { dao.updateMood(it.copy(status = 0)) }
        try {
            offMain { InitDefaultMoodsCoroutine.run() }
            // The row count is unchanged after seeding runs again, and no row has been made
            // active.
            assertEquals(all.size, offMain { dao.loadAllMoods() }.size)
            assertEquals(0, offMain { dao.loadActiveMoods() }.size)
        } finally {
            // The original rows are written back even if an assertion fails.
            all.forEach { dao.updateMood(it) }
        }
    }

    @Test
    fun aFreeUserEditingABuiltInMoodIsSentToTheStore() {
        val (activity, list) = openManager()
        // A 20,000-pixel-tall layout gives every row a view holder, so any position can be found.
        list.measure(0, 0); list.layout(0, 0, 1080, 20_000)
        val happy = activity.moods.indexOfFirst { it.uuid == "happy" }
        val row = list.findViewHolderForAdapterPosition(happy)!!.itemView
        row.findViewById<View>(R.id.edit_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The edit button starts no screen directly; it shows a dialog.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAddButtonOpensTheEditorBelowEightyMoodsAndANoticeAtEighty() {
        val (activity, _) = openManager()
        activity.findViewById<View>(R.id.sure_button).performClick()
        waitFor({ "the editor started" }) { shadowOf(activity).peekNextStartedActivity() != null }
        // Consumes the editor's intent, so the later check for no started activity sees only
        // starts after this point.
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(CustomMoodCreateActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.getBooleanExtra("extra_from_manage", false))

        // With 8 moods cached, this makes 72 moods, numbered 8 to 79, with sortNum 508 to 579 and
        // uuids "extra-8" to "extra-79". It makes none if 80 or more are already cached.
        val added = (MoodLoaderManager.getMoodsFromCache().size until 80).map {
            MoodInfo(null, "Extra $it", 500 + it, 1_000L, "extra-$it", 1, 0f, 1, "line_core_mood_1", "#D8D8D8")
        }
        added.forEach { dao.insertMood(it) }
        try {
            // Waits until the inserts reach the cache, because the limit is checked against 80
            // cached moods.
            waitFor({ "80 moods cached, " + MoodLoaderManager.getMoodsFromCache().size }) { MoodLoaderManager.getMoodsFromCache().size == 80 }
            Thread.sleep(600) // the add button ignores taps within 500 ms of the last
            activity.findViewById<View>(R.id.sure_button).performClick()
            waitFor({ "the limit notice" }) {
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.mood_limit_reached)
            }
            // At 80 moods the tap starts no editor.
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        } finally {
            // the added rows go (status 0 is no state the app stores: the cloud index refuses it, so a later sync would fail)
            added.forEach { mood -> AppBridge.getDatabase().openHelper.writableDatabase.delete("MoodInfo", "uuid = ?", arrayOf(mood.uuid)) }
        }
    }
}
