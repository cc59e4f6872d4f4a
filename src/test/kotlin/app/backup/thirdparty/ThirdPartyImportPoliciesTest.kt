package app.backup.thirdparty

import app.diary.model.TagLab
import app.feature.AppBridge
import app.util6.ErrorReporter
import androidx.work.impl.model.f as ImportDrafts
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitException
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules an import from another diary app is committed under (ThirdPartyImporter): what a free
 * account may map its moods and tags onto, and what a pending import that an earlier run left
 * behind becomes before a new one starts.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyImportPoliciesTest {

    private fun tag(name: String) = TagLab(null, name, 0, 0L, UUID.randomUUID().toString(), 1)

    private fun refusal(tags: List<TagLab>, plan: ThirdPartyImportMappingPlan): ThirdPartyImportCommitError =
        assertThrows(ThirdPartyImportCommitException::class.java) {
            ThirdPartyImporter.validateImportBatch(emptyList(), tags, ImportDrafts.l(plan.moodMappings), ImportDrafts.r(plan.tagMappings), plan)
        }.error

    private fun newTags(vararg names: String) = ThirdPartyImportMappingPlan(emptyMap(), names.associateWith { TagDraftCreate(ThirdPartyTagDraft(it)) })

    @Test
    fun aFreeAccountsMappingStaysWithinItsLimits() {
        assertFalse(ErrorReporter.getInstance().shouldBypassInit())
        val existing = listOf(tag("Work"), tag("Home"), tag("Trips"))
        // a new mood needs premium
        val newMood = ThirdPartyImportMappingPlan(mapOf("joy" to MoodDraftCreate(ThirdPartyMoodDraft("joy", 5f, "core", "#FFCC00"))), emptyMap())
        assertEquals(ThirdPartyImportCommitError.PREMIUM_REQUIRED, refusal(existing, newMood))
        // four tags in all: one more passes, two more do not
        val one = newTags("Garden")
        ThirdPartyImporter.validateImportBatch(emptyList(), existing, emptyList(), ImportDrafts.r(one.tagMappings), one)
        assertEquals(ThirdPartyImportCommitError.TAG_LIMIT, refusal(existing, newTags("Garden", "Books")))
        // a tag name the app can't hold, or an existing tag deleted meanwhile, sends the user back to the mapping
        assertEquals(ThirdPartyImportCommitError.MAPPING_CHANGED, refusal(emptyList(), newTags("my_tag")))
        val gone = ThirdPartyImportMappingPlan(emptyMap(), mapOf("Work" to TagDraftExisting(UUID.randomUUID().toString(), "Work")))
        assertEquals(ThirdPartyImportCommitError.MAPPING_CHANGED, refusal(existing, gone))
    }

    private val pendingDir get() = File(RuntimeEnvironment.getApplication().noBackupFilesDir, "third_party_import_commit")

    /** What an interrupted import leaves: its marker of target entries and their staged folders. */
    private fun pending(targets: List<String>, staged: List<String>) {
        pendingDir.deleteRecursively()
        File(pendingDir, "staging").mkdirs()
        File(pendingDir, "targets").writeText(targets.joinToString("\n"))
        staged.forEach { File(File(pendingDir, "staging"), it).mkdirs() }
    }

    private fun savedEntry(uuid: String) = AppBridge.getDatabase().diaryDao().insertDiary(Diary(
        uuid = uuid, title = "Imported", smallContent = "text", richContent = "<p>text</p>", createTime = 1L, lastUpdateTime = 1L,
        showTime = 1L, globalTextSize = 16, globalTextColor = "#000000", globalLineSpaceScale = 1f, globalTextSpaceScale = 1f,
        globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 4, status = 1
    ))

    @Test
    fun aPendingImportIsDiscardedKeptOrBlockedByWhatTheDatabaseHolds() {
        val app = RuntimeEnvironment.getApplication()
        pendingDir.deleteRecursively()
        assertTrue(ThirdPartyImporter.recoverPendingImport(app))

        // the database never got the entries: the staged files go, and a new import may run
        val notSaved = UUID.randomUUID().toString()
        pending(listOf(notSaved), listOf(notSaved))
        assertTrue(ThirdPartyImporter.recoverPendingImport(app))
        assertFalse(pendingDir.exists())

        // only one of two entries is in the database: nothing is touched and no import may run
        val saved = UUID.randomUUID().toString().also { savedEntry(it) }
        pending(listOf(saved, notSaved), listOf(saved, notSaved))
        assertFalse(ThirdPartyImporter.tryRecoverPendingImport(app))
        assertTrue(File(pendingDir, "staging/$notSaved").isDirectory)

        // a marker naming one entry twice, or a staged folder that is no entry id, is kept as it is
        pending(listOf(notSaved, notSaved), emptyList())
        assertFalse(ThirdPartyImporter.recoverPendingImport(app))
        pending(listOf("not-an-id"), listOf("not-an-id"))
        assertFalse(ThirdPartyImporter.recoverPendingImport(app))
        assertTrue(File(pendingDir, "staging/not-an-id").isDirectory)
        pendingDir.deleteRecursively()
    }
}
