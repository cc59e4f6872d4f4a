/*
 * Converts one diary's jsoup element tree into an ordered list of ContentBlock values, a set of
 * content issues and an extracted title. convertNodes walks the tree without recursion, using a
 * stack of Frame entries so that each element is visited once on entry and once on exit. Text is
 * added to the buffer of the innermost StringState in paragraphs, and flushParagraph turns that
 * buffer into a paragraph block or a list-item block. Each li pushes its own StringState and pops
 * it on exit, while listIds tracks the ids of the open ol/ul elements. Every block goes through
 * addBlock, which enforces limits.maxBlocks and assigns block ids.
 */
package notebook

import notebook.ContentBlock
import notebook.NotebookListItem.Kind
import dev.obtafen.core.YourDiaryContentIssue
import app.diary.importer.NotebookImportUtils
import java.util.ArrayDeque
import java.util.Locale
import notebook.TextSanitizer.sanitizeText
import notebook.TextSanitizer.truncateText
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * interruptCheck is called once every 128 stack entries processed by convertNodes, so a caller can
 * stop a long scan.
 */
class DiaryContentBuilder(
    val diary: String,
    val limits: ContentScanLimits,
    val interruptCheck: () -> Unit,
) {
    /**
     * Output in document order; each block's id is the diary string plus its index, assigned by
     * addBlock.
     */
    val blocks = arrayListOf<ContentBlock>()
    /**
     * A linked set, so each issue is kept only once, in the order it was first reported.
     */
    val issues = linkedSetOf<YourDiaryContentIssue>()
    var title = ""
    var seenTitle = false
    /**
     * Starts with a top-level frame whose source is null; li entries push frames above it, and
     * convertNodes pops back down to it at the end.
     */
    val paragraphs = arrayListOf(StringState(null))
    /**
     * Stack of ids for the currently open ol/ul elements, innermost last.
     */
    val listIds = arrayListOf<String>()
    var hasUnsupported = false
    var inList = false
    var audioCount = 0
    var reservedCount = 0
    /**
     * Running total of characters actually appended, checked against limits.maxTextLength.
     */
    var textLength = 0
    /**
     * Each ol/ul, each li outside a list and each standalone checkbox takes the next value to
     * build a distinct list id.
     */
    var listCounter = 0

    /**
     * Returns false and records outputLimit once the cap is reached. The id uses the index before
     * the add, so for diary "d" the third block gets "d:2".
     */
    fun addBlock(block: ContentBlock): Boolean {
        if (blocks.size >= limits.maxBlocks) {
            addIssue(YourDiaryContentIssue.outputLimit)
            return false
        }
        blocks.add(block.withBlockId("$diary:${blocks.size}"))
        return true
    }

    fun appendText(raw: String) {
        val sanitized = sanitizeText(raw)
        // Remaining text budget for the whole diary, shared by every paragraph frame.
        val available = limits.maxTextLength - textLength
        if (sanitized.length > available) {
            addIssue(YourDiaryContentIssue.outputLimit)
        }
        val text = truncateText(available, sanitized)
        currentFrame().buffer.append(text)
        // textLength grows by the truncated length, not the sanitized length, so the budget
        // matches what was kept.
        textLength += text.length
    }

    fun flushParagraph(closingItem: Boolean) {
        val frame = currentFrame()
        var text = frame.buffer.toString()
        // Only CR and LF are trimmed, so leading or trailing spaces and tabs survive.
        text = text.trim('\n', '\r')
        frame.buffer.setLength(0)
        // Blank text is dropped, except when a list item closes without having emitted a block
        // yet, so an empty li still yields one empty LIST_ITEM.
        if (text.isBlank() && (!closingItem || frame.source == null || frame.finished)) return
        addBlock(
            ContentBlock(
                type = if (frame.source == null || frame.finished) {
                    ContentBlock.Kind.PARAGRAPH
                } else {
                    ContentBlock.Kind.LIST_ITEM
                },
                text = text,
                list = frame.source?.takeUnless { frame.finished },
            ),
        )
        // Marks the frame so that later flushes for the same li produce paragraphs instead of
        // repeated list items.
        frame.finished = true
    }

    fun currentFrame(): StringState {
        return paragraphs.last()
    }

    fun hasContent(): Boolean {
        // Media-only output counts as having no content.
        return blocks.any { !it.isMedia && it.text.isNotBlank() }
    }

    fun addIssue(value: YourDiaryContentIssue) {
        issues.add(value)
    }

    fun addMedia(name: String): Boolean {
        // Names that fail any of the three checks, or are longer than 256 characters, add no block
        // and record invalidMedia.
        if (!NotebookImportUtils.isValidMediaName(name) || name.length > 256 || !ContentScanner.MEDIA_PATTERN.matches(name)) {
            addIssue(YourDiaryContentIssue.invalidMedia)
            return false
        }
        return addBlock(
            ContentBlock(
                type = when {
                    name.startsWith("Video_") -> ContentBlock.Kind.VIDEO
                    // Matches "Live_0" or "Live_12" but not "Live_01", which falls through to
                    // IMAGE.
                    Regex("Live_(0|[1-9][0-9]*)").matches(name) -> ContentBlock.Kind.LIVE
                    else -> ContentBlock.Kind.IMAGE
                },
                resourceID = NotebookImportUtils.mediaResourceId(diary, name, false),
            ),
        )
    }

    fun ensureLineBreak() {
        // Skipped when the buffer is empty or already ends in a newline, so adjacent block
        // boundaries don't stack blank lines.
        if (currentFrame().buffer.isNotEmpty() && currentFrame().buffer.last() != '\n') appendText("\n")
    }

    fun convertNodes(root: Element) {
        val deque = ArrayDeque<Frame>()
        // Children are pushed in reverse, so removeLast pops them in document order.
        root.childNodes().asReversed().forEach { node -> deque.addLast(Frame(node, false)) }
        var processed = 0
        while (deque.isNotEmpty()) {
            // Counts every popped entry, including text nodes and exit markers.
            processed++
            if (processed % 128 == 0) interruptCheck()
            // Elements are visited on entry and again on exit.
            if (processed > limits.maxNodes * 2) {
                // For example, with maxNodes 1000 the walk stops after 2000 entries and keeps what
                // it has built so far.
                addIssue(YourDiaryContentIssue.structureLimit)
                break
            }

            val current = deque.removeLast()
            when (val node = current.node) {
                is TextNode -> appendText(node.wholeText)
                is Element -> {
                    val name = node.tagName().lowercase(Locale.ROOT)
                    if (current.exit) {
                        when (name) {
                            "li" -> {
                                // closingItem is true so an item that has not emitted yet still
                                // produces a block, and then the item's frame is popped.
                                flushParagraph(true)
                                paragraphs.removeAt(paragraphs.lastIndex)
                            }
                            "ol", "ul" -> {
                                flushParagraph(false)
                                // Pops the id pushed when this list was entered.
                                listIds.removeAt(listIds.lastIndex)
                            }
                            else -> if (name in ContentScanner.blockTags) ensureLineBreak()
                        }
                        continue
                    }

                    if (name == "audio") {
                        flushParagraph(false)
                        // Audio produces no block and its children are never pushed.
                        audioCount++
                        continue
                    }
                    if (name in ContentScanner.ignoredTags) {
                        // The whole subtree is skipped; only iframe, object, svg and canvas also
                        // raise unsupportedElement.
                        flushParagraph(false)
                        hasUnsupported = true
                        if (name in setOf("iframe", "object", "svg", "canvas")) {
                            addIssue(YourDiaryContentIssue.unsupportedElement)
                        }
                        continue
                    }
                    if (name == "div" &&
                        node.hasClass("diary-title") &&
                        node.attr("data-type") == "title"
                    ) {
                        flushParagraph(false)
                        // Only the first title's text is collected; later title divs are flagged
                        // and their contents are discarded, because their children are never
                        // pushed.
                        if (seenTitle) addIssue(YourDiaryContentIssue.duplicateTitle)
                        seenTitle = true
                        if (title.isEmpty()) {
                            val value = StringBuilder()
                            // A separate walk that uses the same entry/exit scheme as the main
                            // loop but only collects text, capped at 4096 characters.
                            val collect = ArrayDeque<Frame>()
                            node.childNodes().asReversed().forEach { child ->
                                collect.addLast(Frame(child, false))
                            }
                            while (collect.isNotEmpty()) {
                                val collectNode = collect.removeLast()
                                when (val child = collectNode.node) {
                                    is TextNode -> {
                                        val sanitized = sanitizeText(child.wholeText)
                                        // When value already holds 4000 characters, the limit
                                        // passed here is 96; any shortening records outputLimit.
                                        val entryText = truncateText(
                                            4096 - value.length,
                                            sanitized,
                                        )
                                        if (entryText.length < sanitized.length) {
                                            addIssue(YourDiaryContentIssue.outputLimit)
                                        }
                                        value.append(entryText)
                                    }
                                    is Element -> {
                                        // Ignored and media or input subtrees add nothing to the
                                        // title.
                                        if (child.tagName() in ContentScanner.ignoredTags ||
                                            child.tagName() in setOf("audio", "video", "img", "input")
                                        ) continue
                                        if (collectNode.exit) {
                                            // On leaving a block element a newline is added, which
                                            // separates lines of the title.
                                            if (child.tagName() in ContentScanner.blockTags &&
                                                value.length < 4096
                                            ) {
                                                value.append('\n')
                                            }
                                            continue
                                        }
                                        if (child.tagName() == "br") {
                                            if (value.length < 4096) {
                                                value.append('\n')
                                            }
                                            continue
                                        }
                                        collect.addLast(Frame(child, true))
                                        child.childNodes().asReversed().forEach { nested ->
                                            collect.addLast(Frame(nested, false))
                                        }
                                    }
                                }
                            }
                            // Trimming removes the newlines added by trailing block exits.
                            title = value.toString().trim()
                        }
                        continue
                    }

                    when (name) {
                        "img" -> {
                            // Passing true when inside a list item lets an item with no text still
                            // emit before the image.
                            flushParagraph(currentFrame().source != null)
                            addMedia(node.attr("src").trim())
                            continue
                        }
                        "video" -> {
                            flushParagraph(currentFrame().source != null)
                            // Uses the first non-blank src among the nested source elements, and
                            // otherwise the video's own src.
                            addMedia(
                                (
                                    node.select("source")
                                        .map { it.attr("src") }
                                        .firstOrNull { it.isNotBlank() }
                                        ?: node.attr("src")
                                    ).trim(),
                            )
                            continue
                        }
                        "ol", "ul" -> {
                            flushParagraph(currentFrame().source != null)
                            inList = true
                            // Nested lists are not kept as a hierarchy; each one gets its own id
                            // and the nesting is reported as flattenedList.
                            if (listIds.isNotEmpty()) addIssue(YourDiaryContentIssue.flattenedList)
                            listIds.add("$diary:list:${listCounter++}")
                        }
                        "li" -> {
                            flushParagraph(currentFrame().source != null)
                            inList = true
                            // Look for a checkbox input in the item's own content, skipping nested lists and media.
                            var checkbox: Element? = null
                            // Searches the item's own content depth-first in document order,
                            // skipping nested lists, li, audio, video and ignored subtrees; the
                            // first checkbox input found wins.
                            val collect = ArrayDeque<Node>()
                            node.childNodes().asReversed().forEach { collect.addLast(it) }
                            while (collect.isNotEmpty()) {
                                val child = collect.removeLast() as? Element ?: continue
                                if (child.tagName() in setOf("ol", "ul", "li", "audio", "video") ||
                                    child.tagName() in ContentScanner.ignoredTags
                                ) continue
                                if (child.tagName() == "input" && child.attr("type").equals("checkbox", true)) {
                                    checkbox = child
                                    break
                                }
                                child.childNodes().asReversed().forEach { nested -> collect.addLast(nested) }
                            }
                            paragraphs.add(
                                StringState(
                                    NotebookListItem(
                                        kind = if (checkbox == null) Kind.BULLET else Kind.CHECKBOX,
                                        checked = checkbox?.hasAttr("checked") ?: node.attr("checked").equals(
                                            "true",
                                            true,
                                        ),
                                        listID = listIds.lastOrNull() ?: "$diary:list:${listCounter++}",
                                    ),
                                ),
                            )
                        }
                        "input" -> {
                            // A checkbox outside any list item becomes a standalone empty
                            // LIST_ITEM with its own list id; inside an item it is skipped here
                            // because the li already read it.
                            if (currentFrame().source == null && node.attr("type").equals("checkbox", true)) {
                                flushParagraph(false)
                                addBlock(
                                    ContentBlock(
                                        type = ContentBlock.Kind.LIST_ITEM,
                                        list = NotebookListItem(
                                            Kind.CHECKBOX,
                                            node.hasAttr("checked"),
                                            "$diary:list:${listCounter++}",
                                        ),
                                    ),
                                )
                                addIssue(YourDiaryContentIssue.unsupportedElement)
                            }
                            // No input element has its children walked.
                            continue
                        }
                        "br" -> {
                            appendText("\n")
                            continue
                        }
                        "hr" -> {
                            ensureLineBreak()
                            // hr only forces a line break and its children are not walked.
                            continue
                        }
                        in ContentScanner.blockTags -> {
                            ensureLineBreak()
                            // all() is true for an element with no children, so an empty block
                            // element also sets inList.
                            if (node.children().all { it.tagName() == "br" }) inList = true
                            if (name == "table") addIssue(YourDiaryContentIssue.flattenedTable)
                        }
                        "td", "th" -> if (currentFrame().buffer.isNotEmpty() && currentFrame().buffer.last() != '\n') {
                            appendText("\t")
                        }
                    }
                    // Every element that reaches this point gets an exit marker below its
                    // children, so the exit handling above runs after its content.
                    deque.addLast(Frame(node, true))
                    node.childNodes().asReversed().forEach { child -> deque.addLast(Frame(child, false)) }
                }
            }
        }
        // Runs whether the walk ended normally or hit the node limit, closing any list-item frames
        // that are still open.
        while (paragraphs.size > 1) {
            flushParagraph(true)
            paragraphs.removeAt(paragraphs.lastIndex)
        }
        // Emits any text left in the top-level frame.
        flushParagraph(false)
    }
}
