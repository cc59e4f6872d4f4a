package app.backup.thirdparty

import android.app.Application
import app.cancel.CancellationToken
import backup.importer.ParsedImportFile
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportIssueReason
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * How a converted file from another diary app is read (ThirdPartyImportAnalyzer, JsonlImportParser):
 * numbers taken only as written, lines counted as they stand in the file, and a ZIP's media matched
 * to the records by media/<index>/<order> under at most one wrapping folder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThirdPartyImportFileRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val manifest = """{"version":1}"""

    private fun entry(index: String, images: String = "") =
        """{"recordType":"entry","index":$index,"date":"2024-05-01","time":null,"title":"Day $index",""" +
            """"plainText":"text","html":null,"tags":[],"images":[$images],"moods":[]}"""

    private fun analyze(file: File): ParsedImportFile =
        ThirdPartyImportAnalyzer(CancellationToken(1, EmptyCoroutineContext)) {}
            .analyze(ThirdPartyImportInput(file, folder.newFolder()))

    private fun jsonl(vararg lines: String): File =
        folder.newFile().apply { writeText(lines.joinToString("\n")) }

    private fun zip(vararg entries: Pair<String, ByteArray>): File {
        val file = File(folder.root, "export${System.nanoTime()}.zip")
        ZipFile(file).use { zip ->
            entries.forEach { (name, bytes) -> zip.addStream(bytes.inputStream(), ZipParameters().apply { fileNameInZip = name }) }
        }
        return file
    }

    private fun refused(file: File): ThirdPartyImportFileError =
        assertThrows(ThirdPartyImportFileException::class.java) { analyze(file) }.error

    @Test
    fun numbersCountOnlyAsWritten() {
        // the manifest's version is the integer 1, not 1.0
        assertEquals(ThirdPartyImportFileError.INVALID_MANIFEST, refused(jsonl("""{"version":1.0}""", entry("1"))))
        // an index with a leading zero is no index: that line alone is reported
        val parsed = analyze(jsonl(manifest, entry("01"), entry("2")))
        assertEquals(listOf(ThirdPartyImportIssue(2, ThirdPartyImportIssueReason.MALFORMED_RECORD)), parsed.issues)
        assertEquals(listOf(2), parsed.records.map { it.sourceIndex })
        // a media order of 1.0 is the order 1; 1.5 is none, and its line is reported
        val orders = analyze(jsonl(manifest, entry("1", """{"path":"media/1/1.jpg","order":1.0}"""),
            entry("2", """{"path":"media/2/1.jpg","order":1.5}""")))
        assertEquals(listOf(1), orders.records.map { it.sourceIndex })
        assertEquals(ThirdPartyImportIssueReason.MALFORMED_RECORD, orders.issues.single().reason)
        // one index twice, or a key twice in a line, refuses the whole file
        assertEquals(ThirdPartyImportFileError.INVALID_MANIFEST, refused(jsonl(manifest, entry("1"), entry("1"))))
        assertEquals(ThirdPartyImportFileError.MALFORMED_JSONL, refused(jsonl(manifest, entry("1").replace("{", """{"index":3,"""))))
    }

    @Test
    fun linesAreCountedAsTheyStandInTheFile() {
        // a byte order mark, CRLF endings and a blank line: the broken record is reported at line 4
        val file = folder.newFile()
        file.writeBytes(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) +
            (manifest + "\r\n" + entry("1") + "\r\n\r\n" + "{\"recordType\":" + "\r\n" + entry("2") + "\r\n").toByteArray())
        val parsed = analyze(file)
        assertEquals(listOf(1, 2), parsed.records.map { it.sourceIndex })
        assertEquals(listOf(2, 5), parsed.records.map { it.sourceRow })
        assertEquals(listOf(4), parsed.issues.map { it.sourceRow })
        // bytes that are no UTF-8 refuse the file; so does a file of blank lines, which has no manifest
        assertEquals(ThirdPartyImportFileError.INVALID_ENCODING,
            refused(folder.newFile().apply { writeBytes((manifest + "\n").toByteArray() + byteArrayOf(0xC3.toByte(), 0x28)) }))
        assertEquals(ThirdPartyImportFileError.EMPTY_FILE, refused(jsonl("", "  ", "\t")))
    }

    @Test
    fun mediaAreFoundByIndexAndOrderUnderOneWrappingFolder() {
        val records = (manifest + "\n" + entry("1", """{"path":"media/1/1.jpg","order":1},{"path":"media/1/2.png","order":2}""")).toByteArray()
        val parsed = analyze(zip("Export/diary.jsonl" to records, "Export/media/1/1.jpg" to byteArrayOf(1, 2, 3)))
        val record = parsed.records.single()
        assertEquals(listOf("media/1/1.jpg"), record.images.map { it.sourcePath })
        assertTrue(record.images.single().stagedFile.isFile)
        // the image the zip lacks stays out, with a warning; the wrapping folder is noted too
        assertEquals(listOf("media/1/2.png"), record.unavailableImages.map { it.sourcePath })
        val reasons = parsed.warnings.map { it.reason }
        assertTrue(reasons.toString(), ThirdPartyImportWarningReason.IMAGE_MISSING in reasons && ThirdPartyImportWarningReason.WRAPPED_DIRECTORY in reasons)
        // system metadata is skipped with a warning
        val mac = analyze(zip("diary.jsonl" to records, "media/1/1.jpg" to byteArrayOf(1), "__MACOSX/._diary.jsonl" to byteArrayOf(0)))
        assertTrue(ThirdPartyImportWarningReason.IGNORED_METADATA in mac.warnings.map { it.reason })
    }

    @Test
    fun unsafeOrUnknownArchiveContentRefusesTheFile() {
        val records = (manifest + "\n" + entry("1")).toByteArray()
        assertEquals(ThirdPartyImportFileError.UNSAFE_ARCHIVE, refused(zip("diary.jsonl" to records, "media/../../evil.jpg" to byteArrayOf(1))))
        assertEquals(ThirdPartyImportFileError.UNKNOWN_ARCHIVE_ENTRY, refused(zip("diary.jsonl" to records, "notes.txt" to byteArrayOf(1))))
        assertEquals(ThirdPartyImportFileError.MISSING_MANIFEST, refused(zip("a.jsonl" to records, "b.jsonl" to records)))
        // a record's media path must be media/<its index>/<order>
        assertEquals(ThirdPartyImportFileError.UNSAFE_ARCHIVE,
            refused(jsonl(manifest, entry("1", """{"path":"media/2/1.jpg","order":1}"""))))
    }
}
