package com.lp.diary.time.lock.application

import dalvik.system.ZipPathValidator
import java.util.zip.ZipException
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The zip entry rule LockTimeApplication installs at start (API 34 and later): the platform asks
 * the validator about each entry name as a zip is read; names with a ".." segment, which would
 * escape the folder they are extracted to, are refused, other names pass.
 */
@RunWith(RobolectricTestRunner::class)
class ZipEntryPathRuleTest {

    private fun access(name: String) {
        assertTrue(RuntimeEnvironment.getApplication() is LockTimeApplication)
        ZipPathValidator.getInstance().onZipEntryAccess(name)
    }

    @Test
    fun namesWithAParentSegmentAreRefused() {
        assertThrows(ZipException::class.java) { access("../outside.txt") }
        assertThrows(ZipException::class.java) { access("LockTimeDiaryData\\..\\..\\outside.txt") }
        assertThrows(ZipException::class.java) { access("LockTimeDiaryData/a/../../../outside.txt") }
    }

    @Test
    fun absoluteNamesAndDotsInsideANameStillPass() {
        // The platform's own check refuses both; the app's rule lets them through.
        access("/LockTimeDiaryData/SyncInfoList")
        access("LockTimeDiaryData/notes..v2/D_ab..cd.json")
    }
}
