/*
 * Checks the first-open step of the templates screen against the database and the
 * TEMPLATE_FIRST_OPEN_CHECK flag. Each test starts with no templates and the flag false.
 * openAndWaitForTheCheck() builds the activity and pumps the main looper until the flag turns
 * true. The tests then read the template table to see what, if anything, was stored.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Looper
import app.common2.PrefsStore
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.TemplateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import template.TemplateDefaults

/** Opening templates (TemplateAndTopicActivity) the first time stores the built-in template, once and only into an empty list. */
@RunWith(RobolectricTestRunner::class)
class TemplateAndTopicActivityTest {

    /**
     * A getter, so the DAO is fetched from the app database on each use.
     */
    private val dao get() = AppBridge.getDatabase().templateDao()

    @Before
    fun firstOpenWithNoTemplates() {
        dao.getAll().forEach { dao.delete(it) }
        PrefsStore.putBoolean("TEMPLATE_FIRST_OPEN_CHECK", false)
    }

    /**
     * Returns once the flag is true, and fails the test after 20 seconds.
     */
    private fun openAndWaitForTheCheck() {
        Robolectric.buildActivity(TemplateAndTopicActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 20_000
        while (!PrefsStore.getBoolean("TEMPLATE_FIRST_OPEN_CHECK", false)) {
            if (System.currentTimeMillis() > deadline) fail("the first-open check never ran")
            // Runs main-thread work, then sleeps 20 ms so background work can finish and set the
            // flag.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theFirstOpenStoresTheBuiltInTemplateOnce() {
        openAndWaitForTheCheck()
        // single() also asserts that exactly one template was stored.
        val stored = dao.getAll().single()
        assertEquals(TemplateDefaults.lines(), stored.templateJson)
        assertEquals(1, stored.status)
        assertEquals("<p></p>", stored.getTemplateJsonObj()!!.richContent)
        assertTrue(stored.isDefaultTemplate())

        // The flag is already true here, so the loop ends at once. The assert checks that the
        // second open left the single row unchanged.
        openAndWaitForTheCheck()
        assertEquals(listOf(stored.uuid), dao.getAll().map { it.uuid })
    }

    @Test
    fun aTemplateAlreadyStoredMeansNothingIsAdded() {
        // The row is stored before the first open, so the check finds a non-empty list.
        dao.insert(TemplateInfo(null, "Mine", "my own", TemplateDefaults.lines(), 3, 1_000L, "tpl-mine", 1))
        openAndWaitForTheCheck()
        assertEquals(listOf("tpl-mine"), dao.getAll().map { it.uuid })
        // The flag is still set when nothing is added, so the check is not repeated on later
        // opens.
        assertTrue(PrefsStore.getBoolean("TEMPLATE_FIRST_OPEN_CHECK", false))
    }
}
