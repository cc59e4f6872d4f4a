/*
 * analyze is the single entry point and runs its steps in a fixed order: a check of the first four
 * bytes decides whether extract runs, the JSONL stream (extracted or the source itself) goes
 * through the parser, and resolveMedia then rewrites each parsed record. The UniversalZipArchive
 * that extract returns is the only state shared between steps: the extracted JSONL path, the media
 * map keyed by (index, order) and the archive-level warnings. One mutable warning list collects
 * parser warnings first, then archive warnings, then missing-media warnings in record order, and
 * goes into the result.
 */
package app.backup.thirdparty

import app.cancel.CancellationToken
import backup.importer.ParsedImportFile
import backup.importer.ExtractedMedia
import backup.importer.InvalidWarningResult
import backup.importer.JsonlImportParser
import backup.importer.UniversalMediaReference
import backup.importer.UniversalZipArchive
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportFileException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.TimeZone
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException

/**
 * Reads one third-party export (ImportFileCoroutine): either a plain JSONL file or a ZIP holding
 * one JSONL file and its media under media/<index>/<order>.<ext>, optionally wrapped in a single
 * top folder. The archive is inspected, its media extracted into the session folder, the records
 * parsed by JsonlImportParser, and each record's declared media resolved against the extracted
 * files: found files become importable media, the rest unavailable media with a *_MISSING warning.
 * Every stage is reported to [onProgress]; [cancelToken] is checked between steps.
 */
class ThirdPartyImportAnalyzer(
    private val cancelToken: CancellationToken,
    @JvmField val onProgress: (ThirdPartyImportAnalysisProgress) -> Unit,
) {
    /**
     * Throws ThirdPartyImportFileException for unusable input and lets a cancellation from
     * cancelToken escape at any checkpoint; otherwise returns the parser's result with its records
     * and warnings replaced.
     */
    fun analyze(input: ThirdPartyImportInput): ParsedImportFile {
        cancelToken.throwIfCancelled()
        val source = input.sourceFile
        // A missing path or a directory fails isFile, and a zero-byte file fails the length test;
        // both end as EMPTY_FILE before any progress is reported.
        if (!source.isFile || source.length() == 0L) {
            throw ThirdPartyImportFileException(ThirdPartyImportFileError.EMPTY_FILE)
        }
        onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.INSPECTING_ARCHIVE))
        // Only a ZIP is extracted, into an "extracted" folder of the session; any other file is
        // read as JSONL directly, so archive stays null and every media reference later resolves
        // as missing.
        val archive = if (isZip(source)) extract(source, File(input.sessionRoot, "extracted")) else null
        val jsonl = archive?.jsonlFile ?: source

        cancelToken.throwIfCancelled()
        // The parser gets a cancellation check and a line-count progress callback, so a long file
        // reports PARSING_RECORDS as it goes and can stop mid-parse.
        val parser = JsonlImportParser(
            TimeZone.getDefault(),
            { cancelToken.throwIfCancelled() },
            { lines -> onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.PARSING_RECORDS, lines)) },
        )
        // use closes the stream whether parsing returns or throws.
        val parsed = FileInputStream(jsonl).use { parser.parseRecords(it) }

        // Progress starts at 0 of the record count so the stage shows before the first record;
        // each record then reports index + 1, ending at n of n.
        onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.VALIDATING_MEDIA, 0, parsed.records.size.toLong()))
        val warnings = ArrayList(parsed.warnings)
        // Archive warnings carry no source row and a count of 1 each, so two ignored .DS_Store
        // entries give two warnings.
        archive?.warnings?.forEach { warnings += ThirdPartyImportWarning(null, it.reason, 1) }
        // Grouping once by sourceRow lets each record find its references without scanning them
        // all; a record with no group gets an empty list and keeps its media lists as parsed.
        val referencesByRow = parsed.mediaReferences.groupBy { it.sourceRow }
        val records = parsed.records.mapIndexed { index, record ->
            cancelToken.throwIfCancelled()
            val resolved = resolveMedia(record, referencesByRow[record.sourceRow].orEmpty(), archive, warnings)
            onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.VALIDATING_MEDIA, (index + 1).toLong(), parsed.records.size.toLong()))
            resolved
        }
        onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.FINALIZING))
        // copy keeps every other field of the parser's result.
        return parsed.copy(records = records, warnings = warnings)
    }

    /** A ZIP starts with the local file header signature "PK\u0003\u0004". */
    private fun isZip(file: File): Boolean {
        // A file shorter than four bytes reads fewer bytes, fails read == 4 and is treated as
        // JSONL.
        val head = ByteArray(4)
        val read = FileInputStream(file).use { it.read(head) }
        return read == 4 && head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
            head[2] == 3.toByte() && head[3] == 4.toByte()
    }

    /**
     * Extracts the JSONL file and the media of [zip] below [target]. Unsafe names (absolute,
     * drive-prefixed, backslashes or "..") and encrypted entries fail the whole archive; system
     * metadata (__MACOSX, .DS_Store) is skipped with a warning; any other unknown entry fails it.
     */
    private fun extract(zip: File, target: File): UniversalZipArchive {
        val archive = try {
            // A ThirdPartyImportFileException thrown here is not a ZipException, so it passes the
            // catch unchanged; only zip4j errors are wrapped as INVALID_CONTAINER.
            ZipFile(zip).also { if (!it.isValidZipFile) throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_CONTAINER) }
        } catch (e: ZipException) {
            throw ThirdPartyImportFileException(ThirdPartyImportFileError.INVALID_CONTAINER, e)
        }
        archive.use {
            if (archive.isEncrypted) throw ThirdPartyImportFileException(ThirdPartyImportFileError.ENCRYPTED_ARCHIVE)
            val warnings = ArrayList<InvalidWarningResult>()
            // This filter checks every name before the target folder is cleared or any byte is
            // written, so an unsafe name anywhere aborts with nothing extracted.
            val headers = archive.fileHeaders.filter { header ->
                val name = header.fileName
                if (name.contains('\\') || name.startsWith("/") || UniversalZipArchive.DRIVE_PREFIX_PATTERN.containsMatchIn(name) ||
                    name.split('/').any { it == ".." }
                ) {
                    throw ThirdPartyImportFileException(ThirdPartyImportFileError.UNSAFE_ARCHIVE)
                }
                // Metadata entries are dropped with one warning each; directory entries are
                // dropped without one.
                val metadata = name.startsWith("__MACOSX/") || name.substringAfterLast('/') == ".DS_Store"
                if (metadata) warnings += InvalidWarningResult(ThirdPartyImportWarningReason.IGNORED_METADATA)
                !metadata && !header.isDirectory
            }
            // One folder around everything is accepted and stripped, with a warning.
            val tops = headers.map { it.fileName.substringBefore('/', "") }.toSet()
            // substringBefore gives "" for a root-level file. Example: "export/data.jsonl" and
            // "export/media/0/1.jpg" give {"export"}, so "export" is stripped; "data.jsonl" with
            // "media/0/1.jpg" gives {"", "media"}, so nothing is. A lone top folder named media is
            // never taken as a wrapper.
            val wrapper = tops.singleOrNull()?.takeIf { it.isNotEmpty() && it != "media" }
            if (wrapper != null) warnings += InvalidWarningResult(ThirdPartyImportWarningReason.WRAPPED_DIRECTORY)
            // Only a name directly at the unwrapped root ending in lowercase ".jsonl" counts; zero
            // or two such files both end as MISSING_MANIFEST.
            val jsonlHeaders = headers.filter { relative(it.fileName, wrapper).let { n -> !n.contains('/') && n.endsWith(".jsonl") } }
            val header = jsonlHeaders.singleOrNull()
                ?: throw ThirdPartyImportFileException(ThirdPartyImportFileError.MISSING_MANIFEST)
            if (header.isEncrypted) throw ThirdPartyImportFileException(ThirdPartyImportFileError.ENCRYPTED_ARCHIVE)
            // Clearing first leaves only this extraction's files in the folder.
            target.deleteRecursively()
            target.mkdirs()
            val media = LinkedHashMap<Pair<Int, Int>, ExtractedMedia>()
            val total = headers.size.toLong()
            var done = 0L
            // The manifest is always written as records.jsonl, whatever its name in the archive.
            val jsonlFile = copyEntry(archive, header, File(target, "records.jsonl"))
            for (entry in headers) {
                cancelToken.throwIfCancelled()
                // The manifest was copied already; the identity comparison skips exactly that
                // header.
                if (entry === header) continue
                val name = relative(entry.fileName, wrapper)
                // Every entry left besides the manifest must be a media file; a stray readme or a
                // .jsonl inside a subfolder fails the import.
                if (!UniversalZipArchive.MEDIA_FILE_PATTERN.matches(name)) {
                    throw ThirdPartyImportFileException(ThirdPartyImportFileError.UNKNOWN_ARCHIVE_ENTRY)
                }
                if (entry.isEncrypted) throw ThirdPartyImportFileException(ThirdPartyImportFileError.ENCRYPTED_ARCHIVE)
                val parts = name.split('/')
                // For "media/3/12.jpg" the key is (3, 12). toInt drops leading zeros, so
                // "media/3/012.png" has the same key; of entries sharing a key the later one in
                // the archive replaces the earlier in the map, though both files are written.
                val key = Pair(parts[1].toInt(), parts[2].substringBefore('.').toInt())
                media[key] = ExtractedMedia(copyEntry(archive, entry, File(target, name)))
                onProgress(ThirdPartyImportAnalysisProgress(ThirdPartyImportAnalysisStage.EXTRACTING_FILES, ++done, total))
            }
            return UniversalZipArchive(jsonlFile, media, warnings)
        }
    }

    /**
     * With wrapper "export", "export/media/0/1.jpg" becomes "media/0/1.jpg"; a name without that
     * prefix comes back unchanged.
     */
    private fun relative(name: String, wrapper: String?): String =
        if (wrapper == null) name else name.removePrefix("$wrapper/")

    private fun copyEntry(archive: ZipFile, header: net.lingala.zip4j.model.FileHeader, out: File): File {
        // Media go into nested media/<index> folders, created on demand.
        out.parentFile?.mkdirs()
        try {
            archive.getInputStream(header).use { input -> out.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            // A failed copy is blamed on storage only when the destination's volume reports no
            // usable space; any other I/O failure is reported as an archive the importer cannot
            // handle.
            val error = if (out.usableSpace <= 0L) ThirdPartyImportFileError.INSUFFICIENT_STORAGE else ThirdPartyImportFileError.UNSUPPORTED_ARCHIVE
            throw ThirdPartyImportFileException(error, e)
        }
        return out
    }

    /**
     * Fills the media lists of [record] from its declared [references], in declared order. A
     * reference is importable when the archive holds a non-empty file under its index and order.
     */
    private fun resolveMedia(
        record: ThirdPartyImportRecord,
        references: List<UniversalMediaReference>,
        archive: UniversalZipArchive?,
        warnings: MutableList<ThirdPartyImportWarning>,
    ): ThirdPartyImportRecord {
        val available = HashMap<ThirdPartyImportMediaType, ArrayList<ThirdPartyImportMedia>>()
        val missing = HashMap<ThirdPartyImportMediaType, ArrayList<ThirdPartyUnavailableMedia>>()
        // sortedBy is stable, so references with equal sourceOrder keep their declared order.
        for (reference in references.sortedBy { it.sourceOrder }) {
            // A declared path "media/0/2.jpg" gives "2.jpg".
            val fileName = reference.path.substringAfterLast('/')
            val file = archive?.media?.get(Pair(reference.sourceIndex, reference.sourceOrder))?.file
            // An extracted but empty file counts as missing, like an absent one.
            if (file != null && file.isFile && file.length() > 0L) {
                available.getOrPut(reference.mediaType) { ArrayList() } +=
                    ThirdPartyImportMedia(file, reference.path, fileName, reference.sourceOrder, reference.mediaType)
            } else {
                // Any type other than IMAGE and VIDEO is reported as AUDIO_MISSING.
                val reason = when (reference.mediaType) {
                    ThirdPartyImportMediaType.IMAGE -> ThirdPartyImportWarningReason.IMAGE_MISSING
                    ThirdPartyImportMediaType.VIDEO -> ThirdPartyImportWarningReason.VIDEO_MISSING
                    else -> ThirdPartyImportWarningReason.AUDIO_MISSING
                }
                missing.getOrPut(reference.mediaType) { ArrayList() } +=
                    ThirdPartyUnavailableMedia(reference.path, fileName, reason, reference.sourceOrder, reference.mediaType)
                // One warning per missing reference, tagged with the record's source row.
                warnings += ThirdPartyImportWarning(record.sourceRow, reason, 1)
            }
        }
        // Resolved media are appended after whatever the parser already put in each list.
        return record.copy(
            images = record.images + available[ThirdPartyImportMediaType.IMAGE].orEmpty(),
            unavailableImages = record.unavailableImages + missing[ThirdPartyImportMediaType.IMAGE].orEmpty(),
            videos = record.videos + available[ThirdPartyImportMediaType.VIDEO].orEmpty(),
            unavailableVideos = record.unavailableVideos + missing[ThirdPartyImportMediaType.VIDEO].orEmpty(),
            audios = record.audios + available[ThirdPartyImportMediaType.AUDIO].orEmpty(),
            unavailableAudios = record.unavailableAudios + missing[ThirdPartyImportMediaType.AUDIO].orEmpty(),
        )
    }
}
