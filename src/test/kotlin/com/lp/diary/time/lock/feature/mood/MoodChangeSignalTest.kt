/*
 * Watches MoodLoaderManager.moodsLiveData while a mood row is inserted straight through the DAO.
 * The test passes once a posted time no older than the insert is seen while the cache already
 * holds the new mood. The main looper is idled in a loop so posted values reach the observer, with
 * a 20-second bound.
 */
package com.lp.diary.time.lock.feature.mood

import android.os.Looper
import androidx.lifecycle.Observer
import app.diary.model.MoodInfo
import app.feature.AppBridge
import mood.loader.MoodLoaderManager
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A stored mood change reaches the home tabs: moodsLiveData gets a newer time once the cache holds the change. */
@RunWith(RobolectricTestRunner::class)
class MoodChangeSignalTest {

    @Test
    fun anAddedMoodPostsANewerTimeAfterTheCacheHasIt() {
        // The cache is read once before the observer is attached, so it is loaded before the
        // insert it must later reflect.
        MoodLoaderManager.getMoodsFromCache()
        val seen = ArrayList<Pair<Long, Boolean>>()
        // Each posted time is paired with whether the cache held the new mood at that moment.
        val observer = Observer<Long> { t -> seen += t to MoodLoaderManager.getMoodsFromCache().any { it.uuid == "signal-mood" } }
        MoodLoaderManager.moodsLiveData.observeForever(observer)
        try {
            // Taken before the insert, so a time at or after it marks a change posted after this
            // point.
            val start = System.currentTimeMillis()
            AppBridge.getDatabase().moodDataAccess()
                .insertMood(MoodInfo(null, "Signal", 950, 1_000L, "signal-mood", 1, 0f, 1, "line_core_mood_1", "#D8D8D8"))
            // Idling delivers posted values, and the 20 ms sleep gives background work time to
            // run. The loop fails after 20 seconds.
            val deadline = System.currentTimeMillis() + 20_000
            while (seen.none { (t, cached) -> t >= start && cached }) {
                if (System.currentTimeMillis() > deadline) fail("no newer change time with the mood cached, seen $seen")
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(MoodLoaderManager.moodsLiveData.value!! >= start)
        } finally {
            // Removed in finally, so this forever-observer does not outlive the test even when it
            // fails.
            MoodLoaderManager.moodsLiveData.removeObserver(observer)
        }
    }
}
