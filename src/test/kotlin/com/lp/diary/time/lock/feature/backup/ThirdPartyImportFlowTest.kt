/*
 * Drives the import from another diary app through its screens, with JSONL lines built by entry()
 * in a temporary folder. The flow screen is opened from an intent that carries the file's Uri.
 * openFlow then polls until the view model reaches OVERVIEW, and the next button moves it on from
 * there. With no moods or tags, next goes to CONFIRM and then runs the import. Tags add a TAG step
 * first. The import runs in the background, so each test polls for the RESULT step or for a
 * refusal. The free-account tests take shouldBypassInit being false as their precondition.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.feature.AppBridge
import app.util6.ErrorReporter
import com.lp.diary.time.lock.R
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * An import from another diary app as the user runs it: the source screen's import button picks the
 * converted JSONL file, the flow screen reads it, the overview reports the broken line, and the
 * confirmed import adds the two good entries.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyImportFlowTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private fun waitFor(what: String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, 60_000, condition = condition)

    /**
     * Builds one entry line with the values inserted as they are: index must be 1 to 9 to give a
     * valid date ("2024-03-01"), title and text must hold no quotes or backslashes, and tags must
     * already be quoted JSON items.
     */
    private fun entry(index: Int, title: String, text: String, tags: String = "") =
        """{"recordType":"entry","index":$index,"date":"2024-03-0$index","time":"08:30:00","title":"$title",""" +
            """"plainText":"$text","html":null,"tags":[$tags],"images":[],"moods":[]}"""

    /** The flow screen as the source screen starts it for a picked file. */
    private fun openFlow(file: File): ThirdPartyImportFlowActivity =
        openFlow(Intent(RuntimeEnvironment.getApplication(), ThirdPartyImportFlowActivity::class.java).setData(Uri.fromFile(file)))

    /**
     * Returns only once the file has been read, so every caller starts at the overview.
     */
    private fun openFlow(intent: Intent): ThirdPartyImportFlowActivity {
        val flow = Robolectric.buildActivity(ThirdPartyImportFlowActivity::class.java, intent).setup().get()
        waitFor("the overview") { flow.viewModel.step == ThirdPartyImportFlowActivity.Step.OVERVIEW }
        return flow
    }

    @Test
    fun aConvertedFileWithABrokenLineAddsTheTwoGoodEntries() {
        val db = AppBridge.getDatabase()
        // Diary rows are cleared so the closing title list holds only what the import added.
        db.openHelper.writableDatabase.delete("Diary", null, null)
        val jsonl = File(folder.root, "converted.jsonl")
        jsonl.writeText(
            listOf("""{"version":1}""", entry(1, "Harbour walk", "Boats at dawn"),
                """{"recordType":"entry","index":3,"date":""", entry(2, "Market day", "Figs and bread")).joinToString("\n")
        )

        // the source screen's import button opens the system's file picker, which answers with the file
        val source = Robolectric.buildActivity(ThirdPartyImportSourceActivity::class.java).setup().get()
        source.findViewById<View>(R.id.import_source_import_button).performClick()
        val picker = shadowOf(source).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // receiveResult hands the picked file's Uri back to the source screen as the picker's
        // answer.
        shadowOf(source).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jsonl)))
        // The source then starts the flow screen, and that intent is reused to open it.
        val flowIntent = shadowOf(source).nextStartedActivity
        assertEquals(ThirdPartyImportFlowActivity::class.java.name, flowIntent.component!!.className)

        val flow = openFlow(flowIntent)
        // two entries, one reported line: the broken line is the file's third
        val overview = flow.binding.contentText.text.toString()
        assertTrue(overview, overview.contains(flow.getString(R.string.third_party_flow_issue_line, 3, "MALFORMED_RECORD")))
        // Only the two parsed entries become records; the broken line is only reported.
        assertEquals(2, flow.viewModel.analysis!!.records.size)

        // no moods or tags to map: next goes to the confirm step, next there runs the import
        flow.binding.nextButton.performClick()
        // With nothing to map, a single next skips the mood and tag steps.
        assertEquals(ThirdPartyImportFlowActivity.Step.CONFIRM, flow.viewModel.step)
        flow.binding.nextButton.performClick()
        waitFor("the result") { flow.viewModel.step == ThirdPartyImportFlowActivity.Step.RESULT }

        // 2 and 1 match the two good entries and the one broken line.
        assertEquals(flow.getString(R.string.third_party_flow_result, 2, 1), flow.binding.status.text.toString())
        assertTrue(flow.binding.hint.text.toString(), flow.binding.hint.text.contains("MALFORMED_RECORD"))
        // Sorted, so the order of insertion does not matter.
        val titles = db.diaryDao().getAllSummaries().map { it.title }.sorted()
        assertEquals(listOf("Harbour walk", "Market day"), titles)
    }

    @Test
    fun theGuideButtonSavesTheGuideIntoADocumentTheUserCreates() {
        val source = Robolectric.buildActivity(ThirdPartyImportSourceActivity::class.java).setup().get()
        source.findViewById<View>(R.id.import_source_guide_button).performClick()
        // Idling the main looper lets the choice show before one of its buttons is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        // "save as a file" in the choice, then the system's document creator answers with the new document
        source.window.decorView.findViewById<View>(R.id.text_extra_left).performClick()
        val creator = shadowOf(source).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, creator.intent.action)
        val document = Uri.parse("content://documents/guide.txt")
        val written = java.io.ByteArrayOutputStream()
        // Whatever the screen writes to this Uri through the content resolver lands in the byte
        // buffer.
        shadowOf(source.contentResolver).registerOutputStream(document, written)
        shadowOf(source).receiveResult(creator.intent, Activity.RESULT_OK, Intent().setData(document))
        waitFor("the saved toast") { ShadowToast.getTextOfLatestToast() == source.getString(R.string.chatgpt_import_copied) }
        val guide = source.resources.openRawResource(R.raw.third_party_import_instruction).use { it.readBytes() }
        // A byte-for-byte match: the raw guide is copied unchanged.
        assertTrue(guide.contentEquals(written.toByteArray()))
    }

    @Test
    fun aFreeUserPastTheTagLimitIsSentBackToTheTagStep() {
        assertFalse(ErrorReporter.getInstance().shouldBypassInit()) // a free account
        val db = AppBridge.getDatabase()
        // The database is not cleared here, so the count before is the baseline.
        val before = db.diaryDao().getDiaryCount()
        val jsonl = File(folder.root, "tagged.jsonl")
        // Five quoted tags, trip-1 to trip-5.
        val tags = (1..5).joinToString(",") { "\"trip-$it\"" }
        jsonl.writeText("{\"version\":1}\n" + entry(1, "Harbour walk", "Boats at dawn", tags))

        val flow = openFlow(jsonl)
        flow.binding.nextButton.performClick()
        assertEquals(ThirdPartyImportFlowActivity.Step.TAG, flow.viewModel.step)
        // One mapping row for each tag.
        assertEquals(5, flow.binding.mappingList.childCount)
        flow.binding.nextButton.performClick()
        // The first next moves on from the tag step and the second runs the import, which is then
        // refused.
        flow.binding.nextButton.performClick()
        // a free account keeps at most 4 tags: the import stops, nothing is added
        waitFor("the refusal") { flow.viewModel.commitState.value == CommitIdle && flow.viewModel.step == ThirdPartyImportFlowActivity.Step.TAG }
        assertEquals(flow.getString(2131953860), ShadowToast.getTextOfLatestToast())
        // The refusal leaves the entry count where it was.
        assertEquals(before, db.diaryDao().getDiaryCount())
    }

    @Test
    fun aFreeUsersEntryKeepsThreeOfItsFourPhotos() {
        assertFalse(ErrorReporter.getInstance().shouldBypassInit()) // a free account
        val images = (1..4).joinToString(",") { """{"path":"media/1/$it.jpg","order":$it}""" }
        // The empty images array of entry() is swapped for the four image references.
        val records = "{\"version\":1}\n" + entry(1, "Harbour walk", "Boats at dawn").replace("\"images\":[]", "\"images\":[$images]")
        val export = File(folder.root, "export.zip")
        // The zip holds diary.jsonl and four 64-byte media files at the paths the entry names.
        // Each file's bytes are i * it, so no two files are alike.
        ZipFile(export).use { zip ->
            zip.addStream(records.byteInputStream(), ZipParameters().apply { fileNameInZip = "diary.jsonl" })
            (1..4).forEach { zip.addStream(ByteArray(64) { i -> (i * it).toByte() }.inputStream(), ZipParameters().apply { fileNameInZip = "media/1/$it.jpg" }) }
        }

        val flow = openFlow(export)
        // All four images found in the zip count here, before any limit applies.
        assertEquals(4, flow.viewModel.analysis!!.importableImageCount)
        flow.binding.nextButton.performClick()
        // With no tags or moods, two taps on next run the import.
        flow.binding.nextButton.performClick()
        waitFor("the result") { flow.viewModel.step == ThirdPartyImportFlowActivity.Step.RESULT }
        // a free account takes three photos an entry; the fourth is left out
        val result = flow.viewModel.result!!
        assertEquals(1, result.importedCount)
        assertEquals(3, result.importedImageCount)
        // The three imported images and the one unavailable image account for all four.
        assertEquals(1, result.unavailableImageCount)
    }
}
