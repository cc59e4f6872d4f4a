/*
 * Builds small zip archives in a temporary folder, each holding named text entries, and passes
 * them to BackupValidator.validate. Each test expects either no exception, an IOException with a
 * given message, or a CloudVersionException. The index constant is a minimal diary index holding
 * one entry at minVersion 10, which the passing case shows is accepted. Each failing case changes
 * one thing from that baseline.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Application
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import java.io.File
import java.io.IOException
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The checks a local backup archive passes before BackupRestorer extracts it: every entry under
 * LockTimeDiaryData with no escaping segment, the diary index present, readable and not newer than
 * this version, and no two diary ids that clash on a case-insensitive file system.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupValidatorTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * minVersion 10 is accepted and 11 is refused below, so this value sits at the highest level
     * this version accepts.
     */
    private val index = """{"syncInfoList":[{"uuid":"a1","lastUpdateTime":5,"status":1}],"minVersion":10}"""

    private fun backup(vararg entries: Pair<String, String>): ZipFile {
        // nanoTime gives each archive its own file name in the temporary folder.
        val zip = ZipFile(File(folder.root, "backup${System.nanoTime()}.zip"))
        // Each pair is an entry path inside the zip and that entry's text; entries are written in
        // the order given.
        entries.forEach { (name, text) ->
            zip.addStream(text.byteInputStream(), ZipParameters().apply { fileNameInZip = name })
        }
        return zip
    }

    @Test
    fun aWellFormedBackupPasses() {
        BackupValidator.validate(
            backup("LockTimeDiaryData/SyncInfoList" to index, "LockTimeDiaryData/HeadInfo" to """{"minVersion":10}""")
        )
    }

    @Test
    fun anEntryOutsideTheDataFolderIsRefused() {
        val zip = backup("LockTimeDiaryData/SyncInfoList" to index, "Other/file.txt" to "x")
        // The message is checked, not only the exception type, because other failures can also
        // throw IOException.
        assertEquals("Invalid backup entry", assertThrows(IOException::class.java) { BackupValidator.validate(zip) }.message)
    }

    @Test
    fun anEntryEscapingTheDataFolderIsRefused() {
        // The path starts inside the data folder, but its .. segments climb out of it.
        val zip = backup("LockTimeDiaryData/SyncInfoList" to index, "LockTimeDiaryData/../../evil.txt" to "x")
        assertEquals("Invalid backup entry", assertThrows(IOException::class.java) { BackupValidator.validate(zip) }.message)
    }

    @Test
    fun aBackupWithoutItsDiaryIndexIsRefused() {
        val zip = backup("LockTimeDiaryData/HeadInfo" to """{"minVersion":10}""")
        assertEquals("Missing backup index", assertThrows(IOException::class.java) { BackupValidator.validate(zip) }.message)
    }

    @Test
    fun anIndexFromANewerVersionIsRefused() {
        // Only minVersion is raised, to 11; everything else is the accepted index.
        val zip = backup("LockTimeDiaryData/SyncInfoList" to index.replace("\"minVersion\":10", "\"minVersion\":11"))
        assertThrows(CloudVersionException::class.java) { BackupValidator.validate(zip) }
    }

    @Test
    fun aNewerSideIndexIsRefusedToo() {
        // The diary index itself is acceptable, so the side index with minVersion 12 alone causes
        // the refusal.
        val zip = backup("LockTimeDiaryData/SyncInfoList" to index, "LockTimeDiaryData/LabTagList" to """{"minVersion":12}""")
        assertThrows(CloudVersionException::class.java) { BackupValidator.validate(zip) }
    }

    @Test
    fun diaryIdsThatDifferOnlyInCaseAreRefused() {
        // ab and AB would be separate files on a case-sensitive file system but the same file
        // where case is ignored.
        val clash = """{"syncInfoList":[{"uuid":"ab","lastUpdateTime":5,"status":1},{"uuid":"AB","lastUpdateTime":6,"status":1}],"minVersion":10}"""
        val error = assertThrows(IOException::class.java) { BackupValidator.validate(backup("LockTimeDiaryData/SyncInfoList" to clash)) }
        assertEquals("Invalid diary identifier", error.message)
    }

    @Test
    fun aBucketFormatIndexOfANewerSchemaIsRefused() {
        // This records-layout index is refused even though its minVersion of 9 is below the
        // accepted 10, so schemaVersion is checked on its own.
        val records = """{"schemaVersion":2,"minVersion":9,"records":[]}"""
        assertThrows(CloudVersionException::class.java) { BackupValidator.validate(backup("LockTimeDiaryData/SyncInfoList" to records)) }
    }
}
