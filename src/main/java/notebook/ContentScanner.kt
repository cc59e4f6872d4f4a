/*
 * Turns a DiaryRecord into a NotebookEntry and a ReadingReport. scanContent checks the identity
 * and the raw HTML source and cuts the source to the size limit. It then runs a text scan for
 * issues and has a DiaryContentBuilder convert the jsoup tree. When that step is skipped or fails
 * and nothing was built, the scanned plain text fills in, and after it the summary. Media names
 * from picNames are added when no media block exists. The builder collects blocks and issues
 * throughout, and interruptCheck runs between the stages.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue
import dev.obtafen.core.YourDiaryReadingStatus
import java.util.concurrent.CancellationException
import kotlin.text.Regex
import notebook.HtmlTextExtractor.extractText
import notebook.TextSanitizer.LOCK_STATE_KEYS
import notebook.TextSanitizer.isSafeFileName
import notebook.TextSanitizer.sanitizeText
import notebook.TextSanitizer.truncateText

internal object ContentScanner {
    /**
     * Any issue in this set makes the status partial, or unavailable when there are no blocks. Any
     * other issue, such as summaryUsed, only makes it recovered.
     */
    val fatalIssues = setOf(
        YourDiaryContentIssue.sourceTooLarge,
        YourDiaryContentIssue.structureLimit,
        YourDiaryContentIssue.outputLimit,
        YourDiaryContentIssue.invalidMedia,
        YourDiaryContentIssue.unsupportedElement,
        YourDiaryContentIssue.parserFailed,
        YourDiaryContentIssue.malformedHTML,
        YourDiaryContentIssue.sourceNotLoaded,
        YourDiaryContentIssue.invalidBackup,
        YourDiaryContentIssue.missingContent,
        YourDiaryContentIssue.invalidIdentity,
        YourDiaryContentIssue.loadFailed,
    )
    val blockTags = setOf(
        "p", "div", "blockquote", "h1", "h2", "h3", "h4", "h5", "h6", "pre", "section", "article", "header",
        "footer", "address", "dl", "dt", "dd", "table", "tr",
    )
    val ignoredTags = setOf("script", "style", "head", "template", "iframe", "object", "svg", "canvas")
    /**
     * Matches Pic_ or Video_ plus digits with an optional extension of 1 to 12 letters or digits,
     * or Live_ plus a number without leading zeros.
     */
    val MEDIA_PATTERN =
        Regex("(?:Pic_[0-9]+(?:\\.[A-Za-z0-9]{1,12})?|Video_[0-9]+(?:\\.[A-Za-z0-9]{1,12})?|Live_(?:0|[1-9][0-9]*))")

    fun scanContent(
        record: DiaryRecord,
        limits: ContentScanLimits,
        interruptCheck: () -> Unit,
    ): ReadingResult {
        interruptCheck()
        val id = record.header.uuid
        val builder = DiaryContentBuilder(id, limits, interruptCheck)
        record.sourceIssues.orEmpty().forEach { builder.addIssue(it as YourDiaryContentIssue) }
        val maximum = limits.maxSourceLength
        var usesFallback = false
        // An unusable id skips the source entirely. Through the invalidIdentity checks below, it
        // also skips the summary and picNames fallbacks.
        val content = if (!isSafeFileName(id)) {
            builder.addIssue(YourDiaryContentIssue.invalidIdentity)
            usesFallback = true
            ""
        } else {
            val source = record.richContent
            val tag = source.trim()
            // A source that is only a lock-state key holds no content, so it is reported as not
            // loaded.
            if (tag in LOCK_STATE_KEYS) {
                builder.addIssue(YourDiaryContentIssue.sourceNotLoaded)
                usesFallback = true
                ""
            } else {
                val safeSource = truncateText(maximum, source)
                val bytes = safeSource.toByteArray(Charsets.UTF_8)
                // True when the text was shortened or its UTF-8 form exceeds the byte limit. For
                // example, six two-byte characters with maximum 10 make 12 bytes, which are cut to
                // 10.
                val integrityMarkerDiscarded =
                    source.length > safeSource.length || bytes.size > maximum
                if (integrityMarkerDiscarded) {
                    builder.addIssue(YourDiaryContentIssue.sourceTooLarge)
                    usesFallback = true
                    // Cut at the byte limit; a split character decodes as a replacement character.
                    String(bytes.copyOf(minOf(bytes.size, maximum)), Charsets.UTF_8)
                } else {
                    source
                }
            }
        }
        if (content.isNotEmpty()) {
            // This first pass only collects issues. A structureLimit result forces the fallback
            // path instead of a jsoup parse.
            val export = extractText(content, limits, false)
            export.issues.forEach(builder::addIssue)
            if (YourDiaryContentIssue.structureLimit in export.issues) {
                usesFallback = true
            }
            interruptCheck()
            if (!usesFallback) {
                try {
                    val JsoupRoot = org.jsoup.Jsoup.parse(content).body()
                    builder.convertNodes(JsoupRoot)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    builder.addIssue(YourDiaryContentIssue.parserFailed)
                    usesFallback = true
                }
            }
            // Paragraphs left open by the conversion are flushed innermost first as closing items,
            // so the outermost one is flushed normally.
            while (builder.paragraphs.size > 1) {
                builder.flushParagraph(closingItem = true)
                builder.paragraphs.removeAt(builder.paragraphs.lastIndex)
            }
            builder.flushParagraph(closingItem = false)
            // Without a usable parse, fall back to the plain text scan.
            if (usesFallback && !builder.hasContent()) {
                val fallback = extractText(content, limits, collectText = true)
                fallback.issues.forEach(builder::addIssue)
                builder.appendText(fallback.text)
                builder.flushParagraph(closingItem = false)
            }
        }
        // Repeated outside the content branch so that the unwinding also runs when content was
        // empty.
        while (builder.paragraphs.size > 1) {
            builder.flushParagraph(closingItem = true)
            builder.paragraphs.removeAt(builder.paragraphs.lastIndex)
        }
        builder.flushParagraph(closingItem = false)

        val summary = sanitizeText(truncateText(limits.maxSummaryLength + 1, record.smallContent))
        // Embedded content counts as useful only if the builder is no longer inside a list.
        val usefulEmbeddedContent =
            (builder.title.isNotBlank() || builder.audioCount > 0 || builder.hasUnsupported) && !builder.inList
        val redundantSummary = builder.seenTitle && summary.trim() == builder.title.trim() && !summary.isBlank()
        // The summary fills in only when nothing else did. That means no invalid identity, no
        // blocks and nothing useful embedded. The summary must also not be a copy of the title,
        // not be blank and not be a lock-state key.
        if (YourDiaryContentIssue.invalidIdentity !in builder.issues && !builder.hasContent() && !usefulEmbeddedContent && !redundantSummary && !summary.isBlank() && summary.trim() !in LOCK_STATE_KEYS) {
            builder.addIssue(YourDiaryContentIssue.summaryUsed)
            builder.appendText(summary)
            builder.flushParagraph(closingItem = false)
        }

        // Media named only in the record's id list is counted when no media block was found.
        val referencedMedia = builder.blocks.any { it.isMedia }
        if (builder.blocks.isEmpty() || !referencedMedia) {
            if (YourDiaryContentIssue.invalidIdentity !in builder.issues) {
                val mediaSource = record.picNames
                val truncatedIds = truncateText(maximum, mediaSource)
                if (truncatedIds.length < mediaSource.length) builder.addIssue(YourDiaryContentIssue.outputLimit)
                val rawIds = truncatedIds.splitToSequence(',')

                // Every comma-separated token counts toward maxMediaItems, empty ones included.
                // With a limit of 2, "Pic_1,,Pic_2" stops at Pic_2 and reports outputLimit.
                var count = 0
                for (token in rawIds) {
                    count += 1
                    if (count > limits.maxMediaItems) {
                        builder.addIssue(YourDiaryContentIssue.outputLimit)
                        break
                    }
                    val name = token.trim()
                    // Empty and Audio_ tokens are skipped, and reservedCount grows only when
                    // addMedia accepts the name.
                    when {
                        name.isEmpty() -> Unit
                        name.startsWith("Audio_") -> Unit
                        !builder.addMedia(name) -> Unit
                        else -> builder.reservedCount += 1
                    }
                }
            }
        }

        interruptCheck()
        // The header title wins, and the builder's title is used only when it is empty. Only an
        // overlong header title reports outputLimit.
        val finalTitleSource = record.header.title.ifEmpty { builder.title }
        val displayTitle = sanitizeText(truncateText(4096, finalTitleSource))
        if (record.header.title.length > 4096) builder.addIssue(YourDiaryContentIssue.outputLimit)
        val creationDate =
            if (record.header.createTime < 0) record.header.lastUpdateTime else record.header.createTime
        val preview = builder.blocks.toList()
        val location = record.weather?.let { sanitizeText(truncateText(256, it)) }
        val tags = record.mood?.let { sanitizeText(truncateText(256, it)) }
        val entry = NotebookEntry(
            id = record.header.uuid,
            title = displayTitle,
            date = creationDate,
            blocks = preview,
            weather = location,
            mood = tags,
            timeZoneID = record.timeZoneID?.let { sanitizeText(truncateText(256, it)) },
        )
        val diagnostic = builder.issues
        val hasFatalIssue = diagnostic.any { it in fatalIssues }
        // For example, a parserFailed issue with blocks from the fallback gives partial, while
        // summaryUsed alone gives recovered.
        val scanStatus = when {
            builder.blocks.isEmpty() && hasFatalIssue -> YourDiaryReadingStatus.unavailable
            hasFatalIssue -> YourDiaryReadingStatus.partial
            diagnostic.isNotEmpty() -> YourDiaryReadingStatus.recovered
            else -> YourDiaryReadingStatus.complete
        }
        return ReadingResult(
            entry,
            ReadingReport(scanStatus, issues = diagnostic.toList(), ignoredAudioCount = builder.audioCount, metadataMediaCount = builder.reservedCount),
        )
    }
}
