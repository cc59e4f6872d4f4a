/*
 * Starts AboutActivity, collects the text of every TextView in its window and checks that the
 * version name 1.0 is among them.
 */
package com.lp.diary.time.lock.feature.about

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    /**
     * Walks the view tree depth first. Views that are neither TextViews nor ViewGroups add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheVersionTheManifestGives() {
        // the installed package's version name, as the manifest declares it
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val shown = texts(screen.get().window.decorView)
        // The activity is torn down before the assertion, so it is released even when the check
        // fails.
        screen.pause().stop().destroy()
        assertTrue(shown.toString(), "1.0" in shown)
    }
}
