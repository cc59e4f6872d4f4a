package com.lp.diary.time.lock.feature.about

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheInstalledVersion() {
        val app = RuntimeEnvironment.getApplication()
        // the installed package's version, as the package manager reports it
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.7.2"
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), "4.7.2" in shown)
    }
}
