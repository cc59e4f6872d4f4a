/*
 * Starts DuplicateSnapshotActivity with a DuplicateSnapshotException in its intent extras. It then
 * checks the shown texts, gathered by a recursive walk of the decor view, for one diary header and
 * its two snapshot rows.
 */
package com.lp.diary.time.lock.feature.sync.snapshot

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotBean
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import com.lp.diary.time.lock.feature.sync.SnapshotInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DuplicateSnapshotActivityTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun listsEachDiaryWithItsSnapshots() {
        // One bean: uuid-1 with the count 2 and two snapshots, one with a time of 0 and one with a
        // null time.
        val exception = DuplicateSnapshotException(mutableListOf(
            DuplicateSnapshotBean("uuid-1", 2, mutableListOf(SnapshotInfo("a.json", 0L), SnapshotInfo("b.json", null)))))
        // as the sync's ActionDispatcher (kind 2) starts it
        val intent = Intent(RuntimeEnvironment.getApplication(), DuplicateSnapshotActivity::class.java)
            .putExtra("extra_exception", exception)
        val activity = Robolectric.buildActivity(DuplicateSnapshotActivity::class.java, intent).setup().get()
        val shown = texts(activity.window.decorView)
        // The header is the uuid followed by the bean's count in parentheses.
        assertTrue(shown.toString(), "uuid-1 (2)" in shown)
        // A snapshot with a null time is shown as its name, two spaces and a dash; the one with a
        // time only has to start with its name.
        assertTrue(shown.any { it.startsWith("a.json") } && "b.json  -" in shown)
    }
}
