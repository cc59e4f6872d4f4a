/*
 * Turns parsed third-party diary records into app diaries and commits them so an interrupted
 * import can be finished or rolled back later. buildDiary maps each record to a PreparedDiary with
 * renumbered media and rewritten rich markup. commitImport filters those, checks mappings,
 * database collisions and free space, then runs three steps in order: stageImportFiles writes a
 * staging tree, a hashed "files" manifest and a "targets" marker under noBackupFilesDir; a
 * database transaction inserts the rows; publishStagedDiaries renames the staged folders into
 * LockTimeDiaryData. recoverPendingImport reads that staging directory before each commit to
 * discard, republish or block, and runImport lets only one import run at a time through
 * ImportReadinessGate.
 */
package app.backup.thirdparty

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import app.bridge2.DiaryRepository
import app.common.util.AppContextProvider
import app.clouddrive.BackgroundTask
import app.diary.importer.CommonUtils
import app.diary.model.MoodInfo
import app.diary.model.TagLab
import app.feature.AppBridge
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util6.ErrorReporter
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportIssueReason
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMappingPolicy
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportPublicationPendingException
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportRecoveryPolicy
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningReason
import com.lp.diary.time.lock.feature.list.PremiumGate
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

object ThirdPartyImporter {
    /**
     * Lowercase only, which matches sha256Hex output, so a manifest line with uppercase hex fails
     * the require in publishStagedDiaries.
     */
    val SHA256_HEX_PATTERN = Regex("[0-9a-f]{64}")
    /**
     * Indexes have no leading zeros, so "Pic_01" is rejected; the captured digits are what
     * indexesOf reads.
     */
    val PIC_NAME_PATTERN = Regex("Pic_(0|[1-9][0-9]*)")
    /**
     * Published video files must end in .mp4, while audio below may end in .m4a or .mp3.
     */
    val VIDEO_NAME_PATTERN = Regex("Video_(0|[1-9][0-9]*)\\.mp4")
    /**
     * Thumbnail name built by stageImportFiles from a video's target name: dropping the extension
     * and appending "_shot" turns Video_0.mp4 into Video_0_shot.
     */
    val VIDEO_SHOT_PATTERN = Regex("Video_(0|[1-9][0-9]*)_shot")
    val AUDIO_NAME_PATTERN = Regex("Audio_(0|[1-9][0-9]*)\\.(?:m4a|mp3)")

    /**
     * Builds one diary in memory without touching disk or database. Throws
     * ImportAbortException.INSTANCE when text or markup exceeds the limits; commitImport catches
     * that and counts the record as CONTENT_TOO_LONG.
     */
    fun buildDiary(
        record: ThirdPartyImportRecord,
        mappingPlan: ThirdPartyImportMappingPlan,
        now: Long,
        limits: MediaLimits,
        uuid: String
    ): PreparedDiary {
        // Each source mood resolves through the plan to an existing uuid or a draft's uuid;
        // unmapped or missing entries drop out, and distinct removes repeats when two source moods
        // map to the same target.
        val moodIds = record.sourceMoods.mapNotNull { sourceId ->
            when (val target = mappingPlan.moodMappings[sourceId]) {
                is MoodDraftExisting -> target.uuid
                is MoodDraftCreate -> target.draft.uuid
                UnmappedTarget, null -> null
            }
        }.distinct()
        // Repeated tag ids are kept here and removed later by distinct() when the ids are joined
        // into the Diary.
        val tagIds = record.sourceTags.mapNotNull { sourceId ->
            when (val target = mappingPlan.tagMappings[sourceId]) {
                is TagDraftExisting -> target.uuid
                is TagDraftCreate -> target.draft.uuid
                else -> null
            }
        }

        // Replaces CRLF before lone CR, so "a\r\nb\rc" becomes "a\nb\nc" without turning one break
        // into two.
        val sourceBody = record.plainBody.replace("\r\n", "\n").replace('\r', '\n')
        val body = StringBuilder(sourceBody)
        // Counts every character except spaces and line breaks.
        var textCount = 0
        // The count covers the title and the normalized body; tabs and other whitespace still
        // count, so the title "Hi there" adds 7.
        for (ch in record.title) {
            if (ch != ' ' && ch != '\n') textCount++
        }
        for (ch in body) {
            if (ch != ' ' && ch != '\n') textCount++
        }
        // Long arithmetic keeps the sum from overflowing; these bounds match the textNum and
        // length checks in fitsSizeLimits.
        if (record.title.length.toLong() + body.length > 200000L || textCount > 100000) {
            throw ImportAbortException.INSTANCE
        }
        // 43 and 6 are the lengths of the opening diary-title div tag and the closing </div> that
        // wrap the escaped title further down, so this is the fixed part of richContent.
        val fixedRichContentLength = RichTextSanitizer.estimateLength(record.title) + 43L + 6
        if (fixedRichContentLength > 1000000L) {
            throw ImportAbortException.INSTANCE
        }
        // Leaves the body markup whatever remains of the 1000000-character richContent budget
        // after the title wrapper; every later insertion is checked against this number.
        val maxBodyMarkupLength = (1000000 - fixedRichContentLength).toInt()
        // A null rich body becomes empty, and so does exactly "<p></p>" when the plain body is
        // empty, so a blank record adds no markup.
        val richBody = StringBuilder(record.richBody?.takeUnless {
            record.plainBody.isEmpty() && it == "<p></p>"
        }.orEmpty())
        if (richBody.length > maxBodyMarkupLength) {
            throw ImportAbortException.INSTANCE
        }

        // Each media type is capped on its own with the limits from loadImportLimits, keeping the
        // earliest items by source order.
        val sortedImages = takeLimited(record.images, limits.images)
        val importedVideos = takeLimited(record.videos, limits.videos)
        val importedAudios = takeLimited(record.audios, limits.audios)
        // Items cut by a cap become unavailable entries carrying the matching limit reason; they
        // feed both the markup cleanup and the warnings.
        val omittedMedia = filterOverflowItems(
            record.images,
            sortedImages,
            ThirdPartyImportWarningReason.IMAGE_LIMIT
        ) + filterOverflowItems(
            record.videos,
            importedVideos,
            ThirdPartyImportWarningReason.VIDEO_LIMIT
        ) + filterOverflowItems(
            record.audios,
            importedAudios,
            ThirdPartyImportWarningReason.AUDIO_LIMIT
        )
        // Merges the kept media into one deterministic order: source position, then media type in
        // enum order, then path. Target numbering below follows this order.
        val importedMedia = (sortedImages + importedVideos + importedAudios).sortedWith(
            compareBy<ThirdPartyImportMedia> { it.sourceOrder }
                .thenBy { it.mediaType.ordinal }
                .thenBy { it.sourcePath }
        )
        // Records' own unavailable media and the capped-off items are sorted the same way, with
        // file name as the last tie-break.
        val unavailableMedia = (
            record.unavailableImages + record.unavailableVideos + record.unavailableAudios + omittedMedia
            ).sortedWith(
            compareBy<ThirdPartyUnavailableMedia> { it.sourceOrder }
                .thenBy { it.mediaType.ordinal }
                .thenBy { it.sourcePath }
                .thenBy { it.sourceFileName }
        )

        // groupBy keeps list order inside each group, so media at the same position are processed
        // in the order sorted above.
        val mediaBySourceOrder = importedMedia.groupBy { it.sourceOrder }
        val unavailableBySourceOrder = unavailableMedia.groupBy { it.sourceOrder }
        // Paths that already appear as tags inside the rich body; only these are replaced in
        // place, and all others are appended at the end.
        val representedPaths = mapOf(
            ThirdPartyImportMediaType.IMAGE to record.inlineImagePaths.toSet(),
            ThirdPartyImportMediaType.VIDEO to record.inlineVideoPaths.toSet(),
            ThirdPartyImportMediaType.AUDIO to record.inlineAudioPaths.toSet()
        )
        // One counter per type, so each diary numbers its files from 0 without gaps, which
        // publishStagedDiaries requires.
        var nextImageIndex = 0
        var nextVideoIndex = 0
        var nextAudioIndex = 0
        val preparedMedia = ArrayList<PreparedMedia>()

        (mediaBySourceOrder.keys + unavailableBySourceOrder.keys).sorted().forEach { sourceOrder ->
            for (media in mediaBySourceOrder[sourceOrder].orEmpty()) {
                // Example: an image first gives Pic_0, then a video "clip.mp4" gives Video_0.mp4.
                // substringAfterLast falls back to the whole path when there is no dot.
                val targetName = when (media.mediaType) {
                    ThirdPartyImportMediaType.IMAGE -> "Pic_${nextImageIndex++}"
                    ThirdPartyImportMediaType.VIDEO ->
                        "Video_${nextVideoIndex++}.${media.sourcePath.substringAfterLast('.', media.sourcePath)}"
                    ThirdPartyImportMediaType.AUDIO ->
                        "Audio_${nextAudioIndex++}.${media.sourcePath.substringAfterLast('.', media.sourcePath)}"
                }
                // The replacement markup points at the new target name instead of the source path.
                val replacement = when (media.mediaType) {
                    ThirdPartyImportMediaType.IMAGE ->
                        "<img src=\"$targetName\"></img>"
                    ThirdPartyImportMediaType.VIDEO ->
                        "<video controls=\"controls\">\n  <source src=\"$targetName\"/>\n</video>"
                    ThirdPartyImportMediaType.AUDIO ->
                        "<audio controls=\"controls\">\n  <source src=\"$targetName\">\n</audio>"
                }
                val paths = representedPaths.getValue(media.mediaType)
                // An inline path must appear exactly in the form buildMediaTag produces. If that
                // tag is missing the whole record aborts, and the budget is checked before the tag
                // is swapped.
                if (media.sourcePath in paths) {
                    val oldTag = buildMediaTag(media.mediaType, media.sourcePath)
                    val localStart = richBody.indexOf(oldTag)
                    if (localStart < 0) throw ImportAbortException.INSTANCE
                    val withoutOldLength = richBody.length - oldTag.length
                    // Example: with a budget of 100, a body of 90 and an old tag of 30, a
                    // 45-character replacement gives 60 + 45 = 105 and aborts.
                    if (withoutOldLength + replacement.length > maxBodyMarkupLength) {
                        throw ImportAbortException.INSTANCE
                    }
                    richBody.replace(localStart, localStart + oldTag.length, replacement)
                } else {
                    // Written as a subtraction so the check reads the same as the one above; it
                    // aborts as soon as appending would exceed the budget.
                    if (replacement.length > maxBodyMarkupLength - richBody.length) {
                        throw ImportAbortException.INSTANCE
                    }
                    richBody.append(replacement)
                }
                // Pairs the staged source file with its final name; stageImportFiles copies in
                // this order and the Diary's media list is joined from it.
                preparedMedia += PreparedMedia(media.stagedFile, targetName, media.mediaType)
            }

            // Tags of unavailable inline media are removed so the body keeps no references to
            // files that will not exist. A tag that cannot be found is ignored here, not treated
            // as an error.
            for (unavailable in unavailableBySourceOrder[sourceOrder].orEmpty()) {
                val representedPath = unavailable.sourcePath in
                    representedPaths.getValue(unavailable.mediaType)
                if (representedPath) {
                    val oldTag = buildMediaTag(unavailable.mediaType, unavailable.sourcePath)
                    val localStart = richBody.indexOf(oldTag)
                    if (localStart >= 0) richBody.delete(localStart, localStart + oldTag.length)
                }
            }
        }

        // Falls back to the default theme when the current one is not ThemeColors, and to light
        // mode if reading the theme throws.
        val configuredDark = try {
            val currentTheme = ThemeTransitionManager.getInstance().currentTheme as? ThemeColors
            (currentTheme ?: ThemeManager.getDefaultTheme()).isDarkMode
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // A throwing or null setting falls back to a fixed color id chosen by the dark flag; the
        // text color is then looked up from this id.
        val defaultBackgroundColorId = try {
            AppSettingsUtils.getLikeBgColor(configuredDark)
        } catch (e: Exception) {
            null
        } ?: if (configuredDark) "color_black_blue_more" else "color_0"

        // Escapes the title into the div wrapper whose length was reserved in
        // fixedRichContentLength.
        val richContent = StringBuilder(record.title.length)
        RichTextSanitizer.appendEscaped(0, record.title.length, record.title, richContent)
        val fullBodyRichContent =
            "<div class=\"diary-title\" data-type=\"title\">${richContent}</div>$richBody"
        // Tag and mood ids are joined with "_", media target names with ",", in numbering order.
        // record.timestamp fills two slots and the import time one.
        val diary = Diary(
            null,
            uuid,
            record.title,
            body.toString(),
            "",
            fullBodyRichContent,
            record.timestamp,
            now,
            record.timestamp,
            AppSettingsUtils.defaultTextSize,
            AppSettingsUtils.getLikeTextColor(defaultBackgroundColorId),
            AppSettingsUtils.lineSpace,
            AppSettingsUtils.letterSpace,
            AppSettingsUtils.textAlignGravity,
            tagIds.distinct().joinToString("_"),
            "",
            moodIds.joinToString("_"),
            "",
            preparedMedia.joinToString(",") { it.targetName },
            defaultBackgroundColorId,
            textCount,
            1
        )

        // Counts every unavailable image, including those dropped by the image cap.
        val unavailableImages = unavailableMedia.count {
            it.mediaType == ThirdPartyImportMediaType.IMAGE
        }
        // One warning per reason with its count. Example: five images and a cap of 3 give a single
        // IMAGE_LIMIT warning with count 2.
        val warnings = omittedMedia.groupingBy { it.reason }
            .eachCount().map { (reason, count) ->
                ThirdPartyImportWarning(
                    sourceRow = record.sourceRow,
                    reason = reason,
                    count = count
                )
            }
        return PreparedDiary(record, diary, preparedMedia, unavailableImages, warnings)
    }

    /**
     * Sorts by position, path and file name, then keeps the first limit items; a negative limit is
     * treated as 0, so nothing is kept.
     */
    fun takeLimited(media: List<ThirdPartyImportMedia>, limit: Int): List<ThirdPartyImportMedia> =
        media.sortedWith(
            compareBy<ThirdPartyImportMedia> { it.sourceOrder }
                .thenBy { it.sourcePath }
                .thenBy { it.sourceFileName }
        ).take(limit.coerceAtLeast(0))

    /**
     * Compares by sourcePath only, so entries sharing a path are either all kept or all reported
     * as overflow.
     */
    fun filterOverflowItems(
        source: List<ThirdPartyImportMedia>,
        included: List<ThirdPartyImportMedia>,
        reason: ThirdPartyImportWarningReason
    ): List<ThirdPartyUnavailableMedia> {
        val includedPaths = included.mapTo(mutableSetOf()) { media -> media.sourcePath }
        return source.filter { media -> media.sourcePath !in includedPaths }
            .map { media ->
                ThirdPartyUnavailableMedia(
                    sourcePath = media.sourcePath,
                    sourceFileName = media.sourceFileName,
                    reason = reason,
                    sourceOrder = media.sourceOrder,
                    mediaType = media.mediaType
                )
            }
    }

    /**
     * Must match the third-party markup character for character, because buildDiary finds these
     * tags with indexOf.
     */
    fun buildMediaTag(mediaType: ThirdPartyImportMediaType, source: String): String =
        when (mediaType) {
            ThirdPartyImportMediaType.IMAGE -> "<img src=\"$source\" />"
            ThirdPartyImportMediaType.VIDEO -> "<video src=\"$source\"></video>"
            ThirdPartyImportMediaType.AUDIO -> "<audio src=\"$source\"></audio>"
        }

    /**
     * Per-diary caps for images, videos and audio. The first two depend on shouldBypassInit and
     * NativeLib checks, the audio cap comes from PremiumGate.getTextLimit, and all are clamped to
     * at least 0.
     */
    fun loadImportLimits(): MediaLimits {
        val images = if (ErrorReporter.getInstance().shouldBypassInit()) {
            if (NativeLib.optimizeMemoryUsage()) {
                30
            } else {
                3
            }
        } else {
            3
        }.coerceAtLeast(0)
        val videos = if (ErrorReporter.getInstance().shouldBypassInit()) {
            if (NativeLib.checkImageCacheValid()) {
                30
            } else {
                1
            }
        } else {
            1
        }.coerceAtLeast(0)
        val audios = PremiumGate.getTextLimit().coerceAtLeast(0)
        return MediaLimits(images, videos, audios)
    }

    /** True when the directory holds only files and exactly the manifest's file names. */
    fun matchesManifestNames(
        directory: File,
        mediaManifest: Map<String, String>
    ) = directory.isDirectory &&
        directory.listFiles()?.takeIf { children -> children.all { it.isFile } }
            ?.map { it.name }?.toSet() == mediaManifest.keys

    /**
     * Requires every child to be a file named in the manifest with a matching hash, but not that
     * every manifest name is present; publishStagedDiaries pairs it with matchesManifestNames. An
     * empty directory passes, and one that cannot be listed fails.
     */
    fun verifyManifestHashes(directory: File, mediaManifest: Map<String, String>): Boolean =
        directory.isDirectory && run {
            val children = directory.listFiles() ?: return false
            children.all { it.isFile && it.name in mediaManifest } &&
                children.all { file -> sha256Hex(file) == mediaManifest[file.name] }
        }

    /**
     * Rich markup alone does not count, so a record whose only media was unavailable is treated as
     * empty and reported as EMPTY_RECORD.
     */
    fun hasDiaryContent(prepared: PreparedDiary): Boolean = with(prepared.diary) {
        title.isNotEmpty() || smallContent.isNotEmpty() || prepared.media.isNotEmpty() ||
            moodIds.isNotEmpty() || labIds.isNotEmpty()
    }

    /**
     * Same directory that commitImport stages into and recoverPendingImport inspects; it exists
     * from staging until publication or discard removes it.
     */
    fun hasPendingImport(context: Context): Boolean =
        File(context.noBackupFilesDir, "third_party_import_commit").exists()

    /**
     * Checks the same bounds again on the finished Diary; commitImport counts a failure as
     * CONTENT_TOO_LONG.
     */
    fun fitsSizeLimits(prepared: PreparedDiary): Boolean = with(prepared.diary) {
        textNum <= 100000 && title.length.toLong() +
            smallContent.length <= 200000L &&
            richContent.length <= 1000000
    }

    /** Copies each diary's media and content into staging, then writes the file manifest and the target marker. */
    fun stageImportFiles(
        pendingDir: File,
        prepared: List<PreparedDiary>,
        reportProgress: (Int, Int) -> Unit
    ) {
        // Starts from an empty directory so files from any earlier attempt cannot end up in the
        // new manifest.
        pendingDir.deleteRecursively()
        val staging = File(pendingDir, "staging")
        // mkdirs returns false when the directory already exists, so isDirectory accepts that
        // case.
        if (!staging.mkdirs() && !staging.isDirectory) {
            throw IllegalStateException("Unable to create staging directory")
        }
        val manifest = mutableListOf<String>()
        prepared.forEachIndexed { diaryIndex, preparedDiary ->
            val diaryFolder = File(staging, preparedDiary.diary.uuid)
            // mkdir fails if the folder already exists, so a repeated uuid in the batch stops
            // staging instead of merging two diaries.
            if (!diaryFolder.mkdir()) throw IllegalStateException("Unable to create diary staging directory")
            preparedDiary.media.forEach { media ->
                val target = File(diaryFolder, media.targetName)
                // Each copy is synced to disk before the stream closes, so the file survives a
                // crash once the marker is written.
                media.sourceFile.inputStream().use { input ->
                    target.outputStream().use { output ->
                        input.copyTo(output)
                        output.fd.sync()
                    }
                }
                // Checks length first, then every byte, so an incomplete copy aborts staging.
                if (media.sourceFile.length() != target.length() || !media.sourceFile.sameContent(target)) {
                    throw IllegalStateException("Unable to validate staged media")
                }
                // Each video gets a JPEG thumbnail named with the "_shot" suffix;
                // publishStagedDiaries requires one per video index.
                if (media.mediaType == ThirdPartyImportMediaType.VIDEO) {
                    val thumbnailTarget = File(
                        diaryFolder,
                        "${media.targetName.substringBeforeLast('.')}_shot"
                    )
                    // The retriever is released in the finally block whether decoding succeeds or
                    // fails.
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(target.absolutePath)
                        val thumbnail = CommonUtils.getScaledVideoFrame(
                            retriever,
                            1480
                        ) ?: throw IllegalStateException(
                            "Unable to decode imported video thumbnail"
                        )
                        // The bitmap is recycled even when compress fails or the write throws.
                        try {
                            thumbnailTarget.outputStream().use { output ->
                                if (!thumbnail.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        90,
                                        output
                                    )
                                ) {
                                    throw IllegalStateException(
                                        "Unable to encode imported video thumbnail"
                                    )
                                }
                                output.fd.sync()
                            }
                        } finally {
                            thumbnail.recycle()
                        }
                        if (!thumbnailTarget.isFile || thumbnailTarget.length() <= 0L) {
                            throw IllegalStateException("Unable to stage imported video thumbnail")
                        }
                    } catch (e: OutOfMemoryError) {
                        thumbnailTarget.delete()
                        throw IllegalStateException(
                            "Unable to allocate imported video thumbnail",
                            e
                        )
                    } finally {
                        runCatching { retriever.release() }
                    }
                }
            }
            // Serializes the diary, writes it, reads it back and compares the rich content, so
            // staging fails unless the written file round-trips.
            val staged = preparedDiary.diary
            val validatedRichContent = staged.richContent
            val localContent = DiaryBackupBean(
                CloudPropertyModel.generateModelJsonByDiary(staged),
                validatedRichContent
            ).generateLocalModelJsonBySelf()
            val contentFile = File(diaryFolder, "DiaryContent")
            writeText(contentFile, localContent)
            val durableBean = DiaryBackupBean.generateLocalModelByJson(
                contentFile.readText(Charsets.UTF_8)
            )
            if (durableBean?.content != staged.richContent) {
                throw IllegalStateException("Unable to validate diary staging content")
            }
            // One line per file as uuid, name and hash separated by tabs, sorted by name, covering
            // DiaryContent, media and thumbnails.
            diaryFolder.listFiles()
                ?.let { if (it.size > 1) it.sortedWith(compareBy(File::getName)) else it.toList() }
                ?.forEach { file ->
                    manifest += "${staged.uuid}\t${file.name}\t${sha256Hex(file)}"
                }
            // A throwing progress callback is ignored and cannot abort staging.
            runCatching { reportProgress(diaryIndex + 1, prepared.size) }
        }
        // The manifest is written before the marker, so a "targets" file never exists without a
        // complete manifest.
        writeText(File(pendingDir, "files"), manifest.joinToString("\n"))
        writeText(
            File(pendingDir, "targets.tmp"),
            prepared.joinToString("\n") { it.diary.uuid }
        )
        // The marker is written under a temporary name and renamed, so recovery sees it either
        // complete or not at all.
        if (!File(pendingDir, "targets.tmp").renameTo(File(pendingDir, "targets"))) {
            throw IllegalStateException("Unable to publish commit marker")
        }
    }

    /** Compares two files byte by byte. */
    private fun File.sameContent(other: File): Boolean {
        // Reads both files in lockstep chunks; a different chunk size or any differing byte
        // returns false, and reaching the end of both together returns true.
        inputStream().buffered().use { first ->
            other.inputStream().buffered().use { second ->
                val firstBuffer = ByteArray(DEFAULT_BUFFER_SIZE)
                val secondBuffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val firstRead = first.read(firstBuffer)
                    val secondRead = second.read(secondBuffer)
                    if (firstRead != secondRead) return false
                    if (firstRead == -1) return true
                    for (index in 0 until firstRead) {
                        if (firstBuffer[index] != secondBuffer[index]) return false
                    }
                }
            }
        }
    }

    /** Publishes a validated durable staging tree into LockTimeDiaryData. */
    fun publishStagedDiaries(pendingDir: File, targets: List<String>) {
        // Same root that commitImport checks for uuid collisions.
        val root = File(
            AppContextProvider.application().filesDir.absolutePath + File.separator + "LockTimeDiaryData"
        )
        val staging = File(pendingDir, "staging")
        val manifest = File(pendingDir, "files").takeIf(File::isFile)
            ?: throw IllegalStateException("Missing publication manifest")
        // Duplicate uuids would publish one folder twice, so they are rejected before anything
        // moves.
        if (targets.size != targets.toSet().size) {
            throw IllegalStateException("Duplicate publication target")
        }
        val mediaByTarget = mutableMapOf<String, MutableMap<String, String>>()
        // require throws IllegalArgumentException for a line without three fields or without a
        // 64-character lowercase hash.
        manifest.forEachLine(Charsets.UTF_8) { line ->
            val fields = line.split('\t', limit = 3)
            require(fields.size == 3 && SHA256_HEX_PATTERN.matches(fields[2]))
            mediaByTarget.getOrPut(fields[0]) { mutableMapOf() }[fields[1]] = fields[2]
        }
        // The uuids in the manifest must be exactly the marker's uuids, with none missing and none
        // extra.
        if (mediaByTarget.keys != targets.toSet()) {
            throw IllegalStateException("Publication target set does not match marker")
        }
        // Checks each diary's file names before anything moves. Example: {DiaryContent, Pic_0,
        // Pic_2} fails because [0, 2] is not [0, 1], and Video_0.mp4 without Video_0_shot fails
        // the video check.
        mediaByTarget.values.forEach { mediaManifest ->
            if (!mediaManifest.containsKey("DiaryContent")) {
                throw IllegalStateException("Missing diary content manifest")
            }
            val media = mediaManifest.keys - "DiaryContent"
            val pics = media.indexesOf(PIC_NAME_PATTERN)
            val videos = media.indexesOf(VIDEO_NAME_PATTERN)
            val shots = media.indexesOf(VIDEO_SHOT_PATTERN)
            val audios = media.indexesOf(AUDIO_NAME_PATTERN)
            if (pics.size + videos.size + shots.size + audios.size != media.size) {
                throw IllegalStateException("Unexpected publication file")
            }
            if (pics != pics.indices.toList()) {
                throw IllegalStateException("Non-contiguous diary image manifest")
            }
            if (videos != videos.indices.toList() || shots != videos) {
                throw IllegalStateException("Incomplete diary video manifest")
            }
            if (audios != audios.indices.toList()) {
                throw IllegalStateException("Non-contiguous diary audio manifest")
            }
        }
        // Any failure above leaves LockTimeDiaryData untouched.
        if (!root.exists() && !root.mkdirs()) {
            throw IllegalStateException("Unable to create diary root")
        }
        // Each target is in one of three states: already moved (no staged folder), staged with no
        // final folder, or staged with a final folder left by an interrupted earlier run.
        targets.forEach { uuid ->
            val stagedDiary = File(staging, uuid)
            val finalDiary = File(root, uuid)
            val mediaManifest = mediaByTarget[uuid]
                ?: throw IllegalStateException("Missing publication manifest")
            // No staged folder means an earlier run already moved it, so the final folder must
            // match the manifest fully by names and hashes.
            if (!stagedDiary.exists()) {
                if (!matchesManifestNames(finalDiary, mediaManifest) ||
                    !verifyManifestHashes(finalDiary, mediaManifest)
                ) {
                    throw IllegalStateException("Published diary target failed manifest validation")
                }
                return@forEach
            }
            // DiaryContent must exist before the names are compared against the manifest.
            if (!stagedDiary.isDirectory || !File(stagedDiary, "DiaryContent").isFile) {
                throw IllegalStateException("Missing staged diary content")
            }
            if (!matchesManifestNames(stagedDiary, mediaManifest)) {
                throw IllegalStateException("Staged diary files failed validation")
            }
            // An existing final folder must contain only manifest files with matching hashes, so a
            // folder that is not from this import is never replaced.
            if (finalDiary.exists()) {
                if (!verifyManifestHashes(finalDiary, mediaManifest)) {
                    throw IllegalStateException("Existing diary target collides with import")
                }
                // A complete copy is already in place, so only the staged duplicate is removed; a
                // verified partial copy is removed so the rename can replace it.
                if (matchesManifestNames(finalDiary, mediaManifest)) {
                    stagedDiary.deleteRecursively()
                    return@forEach
                }
                if (!finalDiary.deleteRecursively()) {
                    throw IllegalStateException("Unable to remove verified partial diary target")
                }
            }
            // renameTo moves the whole folder in one step; it returns false rather than copying if
            // it cannot.
            if (!stagedDiary.renameTo(finalDiary)) {
                throw IllegalStateException("Unable to atomically publish diary content")
            }
            if (!matchesManifestNames(finalDiary, mediaManifest)) {
                throw IllegalStateException("Published diary files are incomplete")
            }
        }
        // Removing the pending directory marks the import as done; until then hasPendingImport
        // stays true and recovery will retry.
        if (pendingDir.exists() && !pendingDir.deleteRecursively()) {
            throw IllegalStateException("Unable to clear published import marker")
        }
    }

    /** Sorted numeric indexes of the names that match the pattern. */
    private fun Collection<String>.indexesOf(pattern: Regex): List<Int> = mapNotNull { name ->
        val groups = pattern.matchEntire(name)?.groupValues ?: return@mapNotNull null
        // toIntOrNull returns null for digits that overflow Int, so such a name drops out and
        // publication's count check rejects it.
        groups[1].toIntOrNull()
    }.sorted()

    /**
     * Checks run in order and the first failure throws: plan limits, then draft names, then
     * references to existing moods and tags.
     */
    @Throws(ThirdPartyImportCommitException::class)
    fun validateImportBatch(
        moods: List<MoodInfo>,
        tags: List<TagLab>,
        moodDrafts: List<ThirdPartyMoodDraft>,
        tagDrafts: List<ThirdPartyTagDraft>,
        plan: ThirdPartyImportMappingPlan
    ) {
        val bypassLimits = ErrorReporter.getInstance().shouldBypassInit()
        // With shouldBypassInit true the tag limit is effectively unbounded.
        val tagLimit = if (bypassLimits) Int.MAX_VALUE else 4
        val existingMoodCount = moods.size
        val existingTagCount = tags.size
        require(tagLimit >= 0)
        val plannedMoodCount = androidx.work.impl.model.f.l(plan.moodMappings).size
        // The first true condition wins, so PREMIUM_REQUIRED is reported even when a mood or tag
        // limit is also exceeded.
        val blockReason = when {
            plannedMoodCount > 0 && !bypassLimits ->
                ThirdPartyImportMappingPolicy.BlockReason.PREMIUM_REQUIRED
            androidx.work.impl.model.f.t(existingMoodCount, plannedMoodCount, 80) ->
                ThirdPartyImportMappingPolicy.BlockReason.MOOD_LIMIT
            androidx.work.impl.model.f.t(
                existingTagCount,
                androidx.work.impl.model.f.r(plan.tagMappings).size,
                tagLimit
            ) -> ThirdPartyImportMappingPolicy.BlockReason.TAG_LIMIT
            else -> null
        }
        when (blockReason) {
            ThirdPartyImportMappingPolicy.BlockReason.PREMIUM_REQUIRED ->
                throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.PREMIUM_REQUIRED)
            ThirdPartyImportMappingPolicy.BlockReason.MOOD_LIMIT ->
                throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.MOOD_LIMIT)
            ThirdPartyImportMappingPolicy.BlockReason.TAG_LIMIT ->
                throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.TAG_LIMIT)
            null -> Unit
        }
        // Tag names must be non-blank, at most 44 characters, without '_' and without control,
        // line-separator or paragraph-separator characters. Mood names must be non-blank, at most
        // 30 characters, without '"', '\\' or characters below space. Any violation is reported as
        // MAPPING_CHANGED.
        if (tagDrafts.any { draft ->
                draft.name.isBlank() || draft.name.contains('_') || draft.name.length > 44 ||
                    draft.name.any { ch ->
                        ch.isISOControl() || Character.getType(ch) == Character.LINE_SEPARATOR.toInt() ||
                            Character.getType(ch) == Character.PARAGRAPH_SEPARATOR.toInt()
                    }
            } ||
            moodDrafts.any { draft ->
                draft.name.isBlank() || draft.name.length > 30 || draft.name.any { item ->
                    item == '"' || item == '\\' || item < ' '
                }
            }) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.MAPPING_CHANGED)
        }
        // Known ids include the drafts about to be created as well as stored rows.
        val knownMoodIds = (moods.map { it.uuid } + moodDrafts.map { it.uuid }).toSet()
        val knownTagIds = (tags.map { it.uuid } + tagDrafts.map { it.uuid }).toSet()
        // Only targets mapped to existing entries are checked; a uuid deleted since analysis makes
        // the whole batch fail.
        val referencesStillValid = plan.moodMappings.values.all { target ->
            target !is MoodDraftExisting || target.uuid in knownMoodIds
        } && plan.tagMappings.values.all { target ->
            target !is TagDraftExisting || target.uuid in knownTagIds
        }
        if (!referencesStillValid) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.MAPPING_CHANGED)
        }
    }

    /**
     * Overwrites the file with UTF-8 bytes and syncs before closing, so later renames or reads
     * rely on durable content.
     */
    fun writeText(file: File, text: String) {
        file.outputStream().use { output ->
            output.write(text.toByteArray(Charsets.UTF_8))
            output.fd.sync()
        }
    }

    /**
     * Streams the file in buffer-sized chunks, so large media never need to fit in memory.
     */
    fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().buffered().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte, 64 in all. Example: byte -1 gives (-1 ushr 4) and 0xF
        // = 15 and -1 and 0xF = 15, so "ff".
        return digest.digest().joinToString("") { byte ->
            ((byte.toInt() ushr 4) and 0xF).toString(16) + (byte.toInt() and 0xF).toString(16)
        }
    }

    /**
     * Clamps the value to 0..1 and ignores any exception from the callback.
     */
    fun reportProgress(onProgress: (Double) -> Unit, progress: Double) { runCatching { onProgress(progress.coerceIn(0.0, 1.0)) } }

    /** Runs one import at a time while holding the readiness gate. */
    @Synchronized
    fun runImport(
        context: Context,
        analysis: ThirdPartyImportAnalysis,
        mappingPlan: ThirdPartyImportMappingPlan,
        onProgress: (Double) -> Unit
    ): ThirdPartyImportResult {
        // Holds the gate lock only while claiming it: a running import is refused, and otherwise
        // the call waits until no waiters remain before committing.
        val gate = ImportReadinessGate.state
        gate.lock.lock()
        try {
            if (gate.running) {
                throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR)
            }
            gate.running = true
            gate.finished = false
            while (gate.waiters > 0) {
                gate.available.awaitUninterruptibly()
            }
            gate.cancelled = true
        } finally {
            gate.lock.unlock()
        }
        // The lock is released before the long commit starts.
        reportProgress(onProgress, 0.0)
        val result = try {
            commitImport(context, analysis, mappingPlan, onProgress)
        } catch (throwable: ThirdPartyImportPublicationPendingException) {
            try {
                val pendingGate = ImportReadinessGate.state
                pendingGate.lock.lock()
                try {
                    if (!pendingGate.cancelled) {
                        throw IllegalStateException("No import owns readiness")
                    }
                    pendingGate.finished = true
                    pendingGate.available.signalAll()
                } finally {
                    pendingGate.lock.unlock()
                }
            } catch (failure: Throwable) {
                ImportReadinessGate.resetState()
                throw failure
            }
            throw throwable
        } catch (throwable: Throwable) {
            ImportReadinessGate.resetState()
            throw throwable
        }
        ImportReadinessGate.resetState()
        return result
    }

    /**
     * Progress runs 0.05 after recovery, 0.10 after filtering, 0.10–0.70 while staging, 0.80 after
     * the transaction, 0.90 before publication and 1.0 at the end.
     */
    fun commitImport(
        context: Context,
        analysis: ThirdPartyImportAnalysis,
        mappingPlan: ThirdPartyImportMappingPlan,
        onProgress: (Double) -> Unit
    ): ThirdPartyImportResult {
        // A leftover staging directory must be discarded or published first, because
        // stageImportFiles deletes it.
        if (!tryRecoverPendingImport(context)) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR)
        }
        reportProgress(onProgress, 0.05)
        val db = AppBridge.getDatabase()
        val existingMoods = db.moodDataAccess().loadAllMoods()
        val existingTags = db.entryDao().getAll()
        val now = System.currentTimeMillis()
        val mediaLimits = loadImportLimits()

        // One fresh uuid per record, including records that are dropped later; the same uuid names
        // the diary row and its folder.
        val uuids = analysis.records.map { UUID.randomUUID().toString() }
        val preparedAttempts = analysis.records.zip(uuids).map { (record, uuid) ->
            try {
                buildDiary(record, mappingPlan, now, mediaLimits, uuid)
            } catch (e: ImportAbortException) {
                null
            }
        }
        // Null entries are records whose buildDiary threw ImportAbortException.
        val withheldContentCount = preparedAttempts.count { it == null }
        val preparedDiaries = preparedAttempts.filterNotNull()
        val oversizedCount = preparedDiaries.count { !fitsSizeLimits(it) }
        val fittingDiaries = preparedDiaries.filter { fitsSizeLimits(it) }
        val emptyCount = fittingDiaries.count { !hasDiaryContent(it) }
        val commitDiaries = fittingDiaries.filter { hasDiaryContent(it) }
        val skippedCount = withheldContentCount + oversizedCount + emptyCount
        // With nothing to commit, no files or rows are written and every declared media item is
        // reported unavailable.
        if (commitDiaries.isEmpty()) {
            reportProgress(onProgress, 1.0)
            return ThirdPartyImportResult(
                0,
                analysis.issues.size + skippedCount,
                0,
                analysis.declaredImageCount,
                0,
                analysis.declaredVideoCount,
                0,
                analysis.declaredAudioCount,
                ArrayList(analysis.issues.map { it.reason } +
                    List(withheldContentCount) {
                        ThirdPartyImportIssueReason.CONTENT_TOO_LONG
                    } + List(oversizedCount) {
                    ThirdPartyImportIssueReason.CONTENT_TOO_LONG
                } + List(emptyCount) {
                    ThirdPartyImportIssueReason.EMPTY_RECORD
                },),
                ArrayList(analysis.warnings)
            )
        }
        reportProgress(onProgress, 0.10)

        // Only mappings used by diaries that will be committed are validated and created, so
        // skipped records add no moods or tags.
        val selectedSourceMoods = commitDiaries.flatMapTo(mutableSetOf()) {
            it.record.sourceMoods
        }
        val selectedSourceTags = commitDiaries.flatMapTo(mutableSetOf()) { it.record.sourceTags }
        val selectedMappings = ThirdPartyImportMappingPlan(
            moodMappings = mappingPlan.moodMappings.filterKeys { it in selectedSourceMoods },
            tagMappings = mappingPlan.tagMappings.filterKeys { it in selectedSourceTags }
        )
        val plannedMoods = androidx.work.impl.model.f.l(selectedMappings.moodMappings)
        val plannedTags = androidx.work.impl.model.f.r(selectedMappings.tagMappings)
        validateImportBatch(existingMoods, existingTags, plannedMoods, plannedTags, selectedMappings)

        val diaries = commitDiaries.map { it.diary }
        val pendingDir = File(context.noBackupFilesDir, "third_party_import_commit")

        // Any uuid already present in the database aborts before anything is written.
        val databaseConflict = plannedMoods.any { db.moodDataAccess().loadMoodsByUuid(it.uuid).isNotEmpty() } ||
            plannedTags.any { db.entryDao().findByUuid(it.uuid).isNotEmpty() } ||
            diaries.any { DiaryRepository.findByUuid(db.diaryDao(), it.uuid).isNotEmpty() }
        if (databaseConflict) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.DATABASE_ERROR)
        }
        // A folder with a new diary's uuid would collide during publication, so it is refused
        // here.
        if (diaries.any {
                File(
                    AppContextProvider.application().filesDir.absolutePath + File.separator + "LockTimeDiaryData",
                    it.uuid
                ).exists()
            }
        ) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR)
        }

        // Estimated staging size per diary: media bytes plus six times the rich content plus 64 KiB, all saturating.
        var useablePendingStorage = 0L
        // Example: 10485760 media bytes and 1000 rich characters give 10485760 + 6000 + 65536 =
        // 10557296.
        commitDiaries.forEach { prepared ->
            val mediaLength = prepared.media.fold(0L) { sourceTotal, media ->
                val length = media.sourceFile.length().coerceAtLeast(0L)
                if (sourceTotal > Long.MAX_VALUE - length) Long.MAX_VALUE else sourceTotal + length
            }
            val richLength = prepared.diary.richContent.length.toLong()
            val scaledContent = if (richLength > Long.MAX_VALUE / 6L) Long.MAX_VALUE else richLength * 6L
            val contentLength = if (scaledContent > Long.MAX_VALUE - 65536L) {
                Long.MAX_VALUE
            } else {
                scaledContent + 65536L
            }
            val diaryLength = if (mediaLength > Long.MAX_VALUE - contentLength) {
                Long.MAX_VALUE
            } else {
                mediaLength + contentLength
            }
            useablePendingStorage = if (useablePendingStorage > Long.MAX_VALUE - diaryLength) {
                Long.MAX_VALUE
            } else {
                useablePendingStorage + diaryLength
            }
        }
        // Doubles the estimate, saturating at Long.MAX_VALUE; continuing the example, 21114592.
        val requiredBytes = if (useablePendingStorage <= Long.MAX_VALUE / 2L) {
            useablePendingStorage * 2L
        } else {
            Long.MAX_VALUE
        }
        // Makes sure adding the 134217728-byte margin below cannot overflow.
        if (requiredBytes < 0 ||
            requiredBytes > Long.MAX_VALUE - 134217728L
        ) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR)
        }
        // pendingDir usually does not exist yet, so free space is read from its nearest existing
        // ancestor; with none, -1 fails the check.
        var usableDivision: File? = pendingDir
        while (usableDivision != null && !usableDivision.exists()) {
            usableDivision = usableDivision.parentFile
        }
        val useableSpace = usableDivision?.usableSpace ?: -1L
        if (useableSpace < requiredBytes + 134217728L) {
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR)
        }
        // Any staging failure removes the partial tree, so the next recovery finds nothing to
        // publish.
        try {
            stageImportFiles(pendingDir, commitDiaries) { done, total ->
                reportProgress(onProgress, 0.1 + 0.6 * done / total)
            }
        } catch (error: Exception) {
            pendingDir.deleteRecursively()
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.STORAGE_ERROR, error)
        }
        // The transaction runs only after staging succeeded, so a crash after it commits leaves a
        // complete staging tree for recovery.
        try {
            reportProgress(onProgress, 0.70)
            db.runInTransaction(
                BackgroundTask(
                    mediaLimits,
                    db,
                    plannedMoods,
                    plannedTags,
                    selectedMappings,
                    diaries,
                    now,
                    1
                )
            )
            reportProgress(onProgress, 0.80)
        } catch (error: ThirdPartyImportCommitException) {
            pendingDir.deleteRecursively()
            throw error
        } catch (error: Exception) {
            pendingDir.deleteRecursively()
            throw ThirdPartyImportCommitException(ThirdPartyImportCommitError.DATABASE_ERROR, error)
        }

        // Counts come from the media actually staged, not from the record's declarations.
        val warnings = commitDiaries.flatMap { it.warnings }
        val imported = commitDiaries.sumOf { prepared ->
            prepared.media.count { it.mediaType == ThirdPartyImportMediaType.IMAGE }
        }
        val importedVideoCount = commitDiaries.sumOf { prepared ->
            prepared.media.count { it.mediaType == ThirdPartyImportMediaType.VIDEO }
        }
        val importedAudioCount = commitDiaries.sumOf { prepared ->
            prepared.media.count { it.mediaType == ThirdPartyImportMediaType.AUDIO }
        }
        val skipped = analysis.issues.size + skippedCount
        // Unavailable means declared minus imported, clamped at 0 when more were counted as
        // imported than declared.
        val unavailableImages = (analysis.declaredImageCount - imported).coerceAtLeast(0)
        val unavailableVideos = (analysis.declaredVideoCount - importedVideoCount).coerceAtLeast(0)
        val unavailableAudios = (analysis.declaredAudioCount - importedAudioCount).coerceAtLeast(0)

        val result = ThirdPartyImportResult(
            diaries.size,
            skipped,
            imported,
            unavailableImages,
            importedVideoCount,
            unavailableVideos,
            importedAudioCount,
            unavailableAudios,
            ArrayList(analysis.issues.map { it.reason } +
                List(withheldContentCount) {
                    ThirdPartyImportIssueReason.CONTENT_TOO_LONG
                } + List(oversizedCount) {
                ThirdPartyImportIssueReason.CONTENT_TOO_LONG
                } + List(emptyCount) {
                    ThirdPartyImportIssueReason.EMPTY_RECORD
                },),
            ArrayList(analysis.warnings + warnings)
        )
        try {
            reportProgress(onProgress, 0.90)
            // Keep the marker until final validation; failed publication is retried by recovery.
            publishStagedDiaries(pendingDir, diaries.map { it.uuid })
        } catch (error: Exception) {
            // Only the exception's class name is logged.
            val message = "Diary content publication deferred: ".plus(error.javaClass.simpleName)
            Log.e("ThirdPartyImport", "${Thread.currentThread().name}:$message localizedMessage:null")
            throw ThirdPartyImportPublicationPendingException(result, error)
        }
        reportProgress(onProgress, 1.0)
        return result
    }

    /**
     * Shares this object's lock with runImport, so recovery and an import never overlap.
     */
    @Synchronized
    fun tryRecoverPendingImport(context: Context): Boolean = try {
        recoverPendingImport(context)
    } catch (error: Exception) {
        val message = "Pending import recovery failed: ".plus(error.javaClass.simpleName)
        Log.e("ThirdPartyImport", "${Thread.currentThread().name}:$message localizedMessage:null")
        false
    }

    /**
     * Returns true when nothing is pending or the pending import was settled, and false when the
     * staging files must be kept.
     */
    fun recoverPendingImport(context: Context): Boolean {
        val pendingDir = File(context.noBackupFilesDir, "third_party_import_commit")
        if (!pendingDir.exists()) return true
        val targetFile = File(pendingDir, "targets")
        // No marker means staging stopped before the rename, so only the staged folders are known.
        val targets = if (targetFile.isFile) {
            targetFile.readLines(Charsets.UTF_8).map { it.trim() }.filter(String::isNotEmpty)
        } else emptyList()
        if (targets.size != targets.toSet().size) {
            Log.e(
                "ThirdPartyImport",
                "${Thread.currentThread().name}:Pending import marker contains duplicate UUIDs localizedMessage:null"
            )
            return false
        }
        // Folder names under staging are treated as candidate uuids.
        val staged = File(pendingDir, "staging").listFiles()
            ?.filter { it.isDirectory }?.map { it.name }.orEmpty()
        val diaryUuids = (targets + staged).distinct()
        // Nothing staged and no marker, so the leftovers are cleared.
        if (diaryUuids.isEmpty()) {
            pendingDir.deleteRecursively()
            return true
        }
        // A name must round-trip through UUID parsing. "1-2-3-4-5" parses but prints in padded
        // form, so it fails; uppercase canonical text passes because it is compared in lowercase.
        if (diaryUuids.any { uuid ->
                runCatching { UUID.fromString(uuid).toString() }.getOrNull() != uuid.lowercase(Locale.ROOT)
            }
        ) {
            Log.e(
                "ThirdPartyImport",
                "${Thread.currentThread().name}:Pending import contains an invalid UUID; keeping staging files localizedMessage:null"
            )
            return false
        }
        // Counts how many candidate diaries already have rows, to tell whether the transaction
        // committed.
        val diaryDao = AppBridge.getDatabase().diaryDao()
        val persistedCount = diaryUuids.count { uuid ->
            DiaryRepository.findByUuid(diaryDao, uuid).isNotEmpty()
        }
        val totalCount = diaryUuids.size
        require(persistedCount >= 0)
        require(totalCount >= 0)
        // No rows means the transaction never committed, so staging is discarded. All rows means
        // it committed, so publication is finished. A mix cannot be resolved safely, so the files
        // are kept.
        val action = when (persistedCount) {
            0 -> ThirdPartyImportRecoveryPolicy.Action.DISCARD_STAGING
            totalCount -> ThirdPartyImportRecoveryPolicy.Action.PUBLISH_STAGING
            else -> ThirdPartyImportRecoveryPolicy.Action.BLOCK
        }
        return when (action) {
            ThirdPartyImportRecoveryPolicy.Action.DISCARD_STAGING -> {
                pendingDir.deleteRecursively()
                true
            }
            ThirdPartyImportRecoveryPolicy.Action.PUBLISH_STAGING -> {
                try {
                    // Publishes only when the marker exists and lists every remaining staged
                    // folder; an empty staged list means every folder was already moved and only
                    // verification remains.
                    if (targets.isNotEmpty() && (staged.isEmpty() || staged.all(targets::contains))) {
                        publishStagedDiaries(pendingDir, targets)
                        true
                    } else {
                        Log.e(
                            "ThirdPartyImport",
                            "${Thread.currentThread().name}:Pending import staging does not match its durable marker localizedMessage:null"
                        )
                        false
                    }
                } catch (error: Exception) {
                    val message = "Pending diary content publication failed: ".plus(error.javaClass.simpleName)
                    Log.e("ThirdPartyImport", "${Thread.currentThread().name}:$message localizedMessage:null")
                    false
                }
            }
            ThirdPartyImportRecoveryPolicy.Action.BLOCK -> {
                Log.e(
                    "ThirdPartyImport",
                    "${Thread.currentThread().name}:Pending import is inconsistent; keeping staging files localizedMessage:null"
                )
                false
            }
        }
    }

}
