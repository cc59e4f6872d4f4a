/*
 * Converts imported third-party note content into a ThirdPartyConvertedContent. The input is
 * optional plain text, optional HTML, and sets of known media paths; the output holds either a
 * restricted rich-text body or an escaped plain-text fallback. sanitize picks the source, and
 * sanitizeHtml runs four stages in order: a raw tag-balance scan, a size check on the parsed tree,
 * text extraction through toPlainText, and a whitelist check through isAllowedNode. It then
 * re-renders the body with extractRichContent and renderChildren, and keeps the rich result only
 * if its re-extracted text equals the original text. Every rejection goes through makeFallback,
 * whose buffer is pre-sized by estimateLength using the same expansion appendEscaped performs.
 */
package app.backup.thirdparty

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import app.analytics.RenderState
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyContentDecision
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyContentTooLongException
import java.util.ArrayDeque

/**
 * Holds only immutable tag sets, so no state carries over between conversions.
 */
object RichTextSanitizer {

    private val DECORATION_SEPARATOR = Regex("")
    private val CONTAINER_TAGS = setOf("", "div")
    private val INLINE_TAGS = setOf("", "", "", "", "", "", "", "", "", "")
    private val ALLOWED_TAGS = CONTAINER_TAGS + INLINE_TAGS
    /**
     * Opening tags in this set are treated as self-closing by the balance scan, so they are never
     * pushed onto its stack.
     */
    private val VOID_TAGS = setOf("", "img", "", "meta", "link", "input")
    /**
     * Drives newline insertion in appendNodeText and marks which neighbours make whitespace-only
     * text droppable.
     */
    private val BLOCK_TAGS = setOf(
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    )
    /**
     * Elements with these tags contribute no text and are skipped when looking for a node's
     * neighbours.
     */
    private val IGNORED_TAGS = setOf("script", "style", "template")
    /**
     * Checked before ALLOWED_TAGS: these elements never render as markup and become path
     * placeholders instead.
     */
    private val MEDIA_TAGS = setOf("img", "video", "audio")

    /**
     * Decision table: HTML absent gives a PLAIN_TEXT fallback from the plain text. HTML that
     * sanitizes to rich text is returned as is. Otherwise, supplied plain text wins over text
     * derived from the HTML and is marked HTML_FALLBACK. A too-long error from the HTML path is
     * rethrown only when there is no plain text.
     */
    @Throws(ThirdPartyContentTooLongException::class)
    fun sanitize(
        plainText: String?,
        html: String?,
        imagePaths: LinkedHashSet<String>,
        videoPaths: LinkedHashSet<String>,
        audioPaths: LinkedHashSet<String>
    ): ThirdPartyConvertedContent {
        // An empty string is treated the same as null, for both inputs.
        val normalizedPlain = plainText?.takeIf { it.isNotEmpty() }?.normalizeNewlines()
        val normalizedHtml = html?.takeIf { it.isNotEmpty() }

        if (normalizedPlain != null && normalizedPlain.length > Int.MAX_VALUE) {
            throw ThirdPartyContentTooLongException()
        }

        if (normalizedHtml == null) {
            // With neither input present, this yields a fallback built from an empty string.
            return makeFallback(normalizedPlain.orEmpty(), ThirdPartyContentDecision.PLAIN_TEXT)
        }

        val rich = try {
            // The sets are passed by position: image paths are checked for img, video paths for
            // video and audio paths for the remaining media tag.
            sanitizeHtml(
                html = normalizedHtml,
                supportedHtmlTags = imagePaths,
                supportedHtmlAttrs = videoPaths,
                supportedHtmlStyles = audioPaths
            )
        } catch (e: ThirdPartyContentTooLongException) {
            return if (normalizedPlain != null) makeFallback(normalizedPlain, ThirdPartyContentDecision.HTML_FALLBACK) else throw e
        }

        // When sanitizeHtml itself fell back, usedRichText is false and the caller's plain text
        // replaces the HTML-derived text.
        if (normalizedPlain == null || rich.usedRichText) return rich
        return makeFallback(normalizedPlain, ThirdPartyContentDecision.HTML_FALLBACK)
    }

    /**
     * Rejections keep different text. An over-budget scan or a parse failure falls back to the raw
     * markup, which is then shown escaped. Later failures fall back to the extracted plain text.
     */
    @Throws(ThirdPartyContentTooLongException::class)
    private fun sanitizeHtml(
        html: String,
        supportedHtmlTags: Set<String>,
        supportedHtmlAttrs: Set<String>,
        supportedHtmlStyles: Set<String>
    ): ThirdPartyConvertedContent {
        val normalized = html.normalizeNewlines()
        // Scan the raw markup first so that unbalanced or oversized input is detected before parsing.
        val wrappedStack = ArrayDeque<String>()
        // OVER_BUDGET ends processing right after the scan. MALFORMED is only acted on once plain
        // text has been extracted, so the fallback is readable text.
        var parseStatus = ParseStatus.WITHIN_BUDGET
        var tokenCount = 0
        var index = 0
        while (index < normalized.length) {
            val tagStart = normalized.indexOf('<', index)
            if (tagStart < 0) break
            // Every '<' counts as a token, including ones that turn out to be literal text, so
            // 100001 of them stop the scan.
            if (++tokenCount > 100000) {
                parseStatus = ParseStatus.OVER_BUDGET
                break
            }
            // Comments are skipped whole; one with no closing marker makes the input malformed.
            if (normalized.startsWith("<!--", tagStart)) {
                val commentEnd = normalized.indexOf("-->", tagStart + 4)
                if (commentEnd < 0) {
                    parseStatus = ParseStatus.MALFORMED
                    break
                }
                index = commentEnd + 3
                continue
            }
            // A '<' as the very last character cannot start a tag.
            if (tagStart + 1 >= normalized.length) {
                parseStatus = ParseStatus.MALFORMED
                break
            }
            // Declarations and processing instructions are skipped up to their closing '>' found
            // outside quotes.
            if (normalized[tagStart + 1] == '!' || normalized[tagStart + 1] == '?') {
                val declarationEnd = findTagEnd(tagStart + 2, normalized)
                if (declarationEnd < 0) {
                    parseStatus = ParseStatus.MALFORMED
                    break
                }
                index = declarationEnd + 1
                continue
            }
            // Whitespace is tolerated after '<' and again after the '/' of a closing tag.
            var nameStart = tagStart + 1
            while (nameStart < normalized.length && normalized[nameStart].isWhitespace()) nameStart += 1
            val closing = nameStart < normalized.length && normalized[nameStart] == '/'
            if (closing) {
                nameStart += 1
                while (nameStart < normalized.length && normalized[nameStart].isWhitespace()) nameStart += 1
            }
            // A '<' not followed by an ASCII letter is literal text, as in "a < b"; scanning
            // resumes just past it.
            if (nameStart >= normalized.length || !normalized[nameStart].isAsciiLetter()) {
                index = tagStart + 1
                continue
            }
            var nameEnd = nameStart + 1
            // Names may contain digits after the first letter, so a name such as h1 is read whole.
            while (nameEnd < normalized.length && (normalized[nameEnd].isAsciiLetter() || normalized[nameEnd].isDigit())) nameEnd += 1
            val tagEnd = findTagEnd(nameEnd, normalized)
            if (tagEnd < 0) {
                parseStatus = ParseStatus.MALFORMED
                break
            }
            val tag = normalized.substring(nameStart, nameEnd).lowercase()
            // A '/' just before '>' (ignoring whitespace) marks the tag self-closing, as does
            // membership in VOID_TAGS. So "<img src=x>" is never pushed.
            var endProbe = tagEnd - 1
            while (endProbe >= nameEnd && normalized[endProbe].isWhitespace()) endProbe -= 1
            val selfClosing = endProbe >= nameEnd && normalized[endProbe] == '/' || tag in VOID_TAGS
            if (closing) {
                // A close tag that does not match the top of the stack marks the input malformed
                // without popping; scanning continues.
                if (wrappedStack.isEmpty() || wrappedStack.last() != tag) parseStatus = ParseStatus.MALFORMED
                else wrappedStack.removeLast()
            } else if (!selfClosing) {
                wrappedStack.addLast(tag)
                // More than 256 simultaneously open tags counts as over budget, not malformed.
                if (wrappedStack.size > 256) {
                    parseStatus = ParseStatus.OVER_BUDGET
                    break
                }
            }
            index = tagEnd + 1
        }
        // Tags still open at the end of input make an otherwise in-budget scan malformed.
        if (parseStatus == ParseStatus.WITHIN_BUDGET && wrappedStack.isNotEmpty()) parseStatus = ParseStatus.MALFORMED
        if (parseStatus == ParseStatus.OVER_BUDGET) return makeFallback(normalized, ThirdPartyContentDecision.HTML_FALLBACK)

        val document = try {
            Jsoup.parse(normalized)
        } catch (_: Throwable) {
            return makeFallback(normalized, ThirdPartyContentDecision.HTML_FALLBACK)
        }
        val bodyForBudget = document.body()
        // Uses an explicit stack rather than recursion, so a deeply nested tree cannot exhaust the
        // call stack; depth is counted from the body.
        val traversal = ArrayDeque<Pair<Node, Int>>()
        traversal.addLast(bodyForBudget to 0)
        var nodeCount = 0
        while (traversal.isNotEmpty()) {
            val (node, depth) = traversal.removeLast()
            // Either limit breached (depth 257 or node 100001) abandons rich text.
            if (depth > 256) {
                return makeFallback(normalized, ThirdPartyContentDecision.HTML_FALLBACK)
            }
            if (++nodeCount > 100000) {
                return makeFallback(normalized, ThirdPartyContentDecision.HTML_FALLBACK)
            }
            for (child in node.childNodes()) {
                traversal.addLast(child to depth + 1)
            }
        }

        // Text is taken from the parsed tree even for malformed input, so the fallback in the
        // MALFORMED branch carries readable text.
        val plain = try {
            toPlainText(document.body())
        } catch (_: Throwable) {
            return makeFallback(normalized, ThirdPartyContentDecision.HTML_FALLBACK)
        }
        if (plain.length > Int.MAX_VALUE) throw ThirdPartyContentTooLongException()
        if (parseStatus == ParseStatus.MALFORMED) {
            return makeFallback(plain, ThirdPartyContentDecision.HTML_FALLBACK)
        }

        // Any exception during the check counts as unsafe, and an empty body counts as safe. refs
        // is shared by the whole walk, so a media path used twice anywhere fails the check.
        val safe = runCatching {
            val body = document.body()
            val refs = linkedSetOf<String>()
            if (body.childNodes().isEmpty()) {
                true
            } else {
                body.childNodes().all { node ->
                    isAllowedNode(supportedHtmlTags, supportedHtmlAttrs, supportedHtmlStyles, refs, node, false, true)
                }
            }
        }.getOrDefault(false)
        if (!safe) return makeFallback(plain, ThirdPartyContentDecision.HTML_FALLBACK)

        // A null or throwing conversion means a length limit was hit or an unsupported node was
        // met.
        val converted = runCatching { extractRichContent(document.body()) }.getOrNull()
            ?: return makeFallback(plain, ThirdPartyContentDecision.HTML_FALLBACK)
        // Round-trip check: the converted HTML is parsed again and its text compared, with
        // non-breaking spaces read as spaces. Any difference falls back, so the rich body never
        // changes the visible text.
        val convertedPlain = toPlainText(Jsoup.parse(converted.html).body())
        if (plain.normalizeNewlines().replace('\u00A0', ' ') != convertedPlain.normalizeNewlines().replace('\u00A0', ' ')) {
            return makeFallback(plain, ThirdPartyContentDecision.HTML_FALLBACK)
        }

        return ThirdPartyConvertedContent(
            plainText = plain,
            richBody = converted.html,
            usedRichText = true,
            decision = ThirdPartyContentDecision.SAFE_RICH_TEXT,
            inlineImagePaths = converted.inlineImagePaths,
            inlineVideoPaths = converted.inlineVideoPaths,
            inlineAudioPaths = converted.inlineAudioPaths
        )
    }

    /**
     * Walks the body's top-level nodes in order. Consecutive inline nodes collect in pending and
     * are rendered as one group. A container renders its own children, and a media element is
     * replaced by a placeholder with its path recorded. Returns null when rendering fails or the
     * output would exceed Int.MAX_VALUE characters.
     */
    private fun extractRichContent(body: Element): RenderedBody? {
        val inlineImagePaths = arrayListOf<String>()
        val inlineVideoPaths = arrayListOf<String>()
        val inlineAudioPaths = arrayListOf<String>()
        val convertedParts = mutableListOf<String>()
        val pending = mutableListOf<Node>()
        // Kept as Long so the overflow checks themselves cannot overflow.
        var convertedLength = 0L

        // Each part is wrapped and counted with 7 extra characters. When the total would pass
        // Int.MAX_VALUE nothing is appended and false is returned.
        fun appendConverted(parts: List<String>): Boolean {
            val addedLength = parts.fold(0L) { total, part -> total.saturatingAdd(part.length.toLong().saturatingAdd(7L)) }
            if (convertedLength > Int.MAX_VALUE - addedLength) return false
            convertedLength += addedLength
            convertedParts += parts.map { "" + it + "" }
            return true
        }

        // pending is cleared only after a successful render; a false result aborts the whole
        // conversion.
        fun flushPending(): Boolean {
            if (pending.isEmpty()) return true
            val rendered = renderChildren(pending) ?: return false
            pending.clear()
            return appendConverted(rendered)
        }

        // Skips comments and the same whitespace-only text that toPlainText drops, so both sides
        // of the round-trip check see the same text.
        body.childNodes().forEachIndexed { index, node ->
            if (node is org.jsoup.nodes.Comment || (node is TextNode && node.isMediaSurroundedByWhitespace(body.childNodes(), index))) return@forEachIndexed
            if (node is Element && node.tagName().lowercase() in MEDIA_TAGS) {
                if (!flushPending()) return null
                val tag = node.tagName().lowercase()
                // The src value is used as it stands; isAllowedNode has already required it to be
                // one of the known paths.
                val path = node.attr("src")
                val placeholder = when (tag) {
                    "img" -> "<img src=\"" + path + ""
                    "video" -> "<video src=\"$path\"></video>"
                    else -> "<audio src=\"$path\"></audio>"
                }
                if (convertedLength > Int.MAX_VALUE - placeholder.length) return null
                convertedLength += placeholder.length
                convertedParts += placeholder
                // Paths are recorded in document order, one entry per media element.
                when (tag) {
                    "img" -> inlineImagePaths += path
                    "video" -> inlineVideoPaths += path
                    else -> inlineAudioPaths += path
                }
                return@forEachIndexed
            }

            // Nested containers were already rejected by isAllowedNode, so a container's children
            // hold only inline content and media-free text.
            if (node is Element && node.tagName().lowercase() in CONTAINER_TAGS) {
                if (!flushPending()) return null
                val rendered = renderChildren(node.childNodes()) ?: return null
                if (!appendConverted(rendered)) return null
                return@forEachIndexed
            }

            // Text and inline elements accumulate until the next media element, container or the
            // end of the body.
            pending += node
        }

        if (!flushPending()) return null
        // An empty body still yields one part, so the rich body is never empty.
        if (convertedParts.isEmpty() && !appendConverted(listOf(""))) return null
        return RenderedBody(convertedParts.joinToString(separator = ""), inlineImagePaths, inlineVideoPaths, inlineAudioPaths)
    }

    /**
     * Returns the rendered content as a list of lines, or null for an element that is neither
     * inline nor handled specially, or for an over-long line. A child's first piece continues the
     * current line and each further piece starts a new one. So a text child yielding ["a","b"]
     * followed by a child yielding ["c"] gives ["a", "bc"].
     */
    private fun renderChildren(nodes: List<Node>): List<String>? {
        val collected = mutableListOf(StringBuilder())
        for (child in nodes) {
            val rendered = when (child) {
                is org.jsoup.nodes.Comment -> listOf("")
                is TextNode -> child.wholeText.normalizeNewlines().split(*charArrayOf())
                    .mapNotNull { local ->
                        if (estimateLength(local) > Int.MAX_VALUE) return null
                        // Escapes with appendEscaped, the same rules the plain-text fallback uses.
                        val sb = StringBuilder(local.length)
                        appendEscaped(0, local.length, local, sb)
                        sb.toString()
                    }
                is Element -> {
                    val tag = child.tagName().lowercase()
                    when {
                        tag == "" -> listOf("", "")
                        // Inline elements render their children first and wrap every line
                        // separately, so formatting spanning a line break is closed and reopened
                        // on each line.
                        tag !in CONTAINER_TAGS && tag in INLINE_TAGS -> {
                            val parts = renderChildren(child.childNodes()) ?: return null
                            parts.map { item ->
                                val wrapped = when (tag) {
                                    "strong", "b" -> "" + item + ""
                                    "em", "i" -> "" + item + ""
                                    "u" -> "" + item + ""
                                    "strike", "s", "del" -> "<span style=\"text-decoration:line-through;\">$item</span>"
                                    "span" -> {
                                        // Unparseable styles count as none here; isAllowedNode has
                                        // already rejected them. When several apply, bold is
                                        // innermost and strike is outermost.
                                        val style = child.attr("style").parseInlineStyle() ?: emptySet()
                                        var wrapped = item
                                        if ("bold" in style) wrapped = "" + wrapped + ""
                                        if ("italic" in style) wrapped = "" + wrapped + ""
                                        if ("underline" in style) wrapped = "" + wrapped + ""
                                        if ("strike" in style) wrapped = "<span style=\"text-decoration:line-through;\">$wrapped</span>"
                                        wrapped
                                    }
                                    else -> item
                                }
                                if (wrapped.length > Int.MAX_VALUE) return null
                                wrapped
                            }
                        }
                        else -> null
                    }
                }
                else -> null
            } ?: return null
            // Merges the first piece into the line being built; the check keeps that line within
            // Int.MAX_VALUE characters.
            val start = collected.last()
            if (start.length.toLong() + rendered.first().length > Int.MAX_VALUE) return null
            start.append(rendered.first())
            rendered.drop(1).forEach { if (it.length > Int.MAX_VALUE) return null else collected += StringBuilder(it) }
        }
        return collected.map(CharSequence::toString)
    }

    /**
     * Recursive whitelist. Media must sit at top level (pendingScan), have no children, carry
     * exactly one attribute, src, and name a known, not yet used path. Other elements must be
     * allowed tags, must not nest a container inside a container, and may carry only a parseable
     * style, and only on span.
     */
    private fun isAllowedNode(
        allowedTags: Set<String>,
        allowedAttrs: Set<String>,
        allowedStyles: Set<String>,
        collectedRefs: LinkedHashSet<String>,
        node: Node,
        insideBlock: Boolean,
        pendingScan: Boolean
    ): Boolean {
        return when (node) {
            is org.jsoup.nodes.Comment, is TextNode -> true
            is Element -> {
                val tag = node.tagName().lowercase()
                if (tag in MEDIA_TAGS) {
                    val attrs = node.attributes().asList()
                    val path = node.attr("src")
                    // Each media kind is checked against its own set of known sources.
                    val allowed = when (tag) {
                        "img" -> allowedTags
                        "video" -> allowedAttrs
                        else -> allowedStyles
                    }
                    // For example, an img with both src and alt is rejected because it has two
                    // attributes.
                    if (!pendingScan || node.childNodes().isNotEmpty() || attrs.size != 1 || attrs.first().key != "src" || path !in allowed) return false
                    // add returns false for a path already seen, rejecting the second use.
                    return collectedRefs.add(path)
                }
                if (tag !in ALLOWED_TAGS) return false
                // insideBlock turns true once any container is entered and stays true for all
                // descendants.
                if (insideBlock && tag in CONTAINER_TAGS) return false
                val attrs = node.attributes().asList()
                if (attrs.any { it.key != "style" }) return false
                if (attrs.isNotEmpty()) {
                    if (tag != "span") return false
                    val style = node.attr("style")
                    if (style.parseInlineStyle() == null) return false
                }
                // Children are checked with pendingScan false, so media nested at any depth is
                // rejected.
                node.childNodes().all { child ->
                    isAllowedNode(allowedTags, allowedAttrs, allowedStyles, collectedRefs, child, insideBlock || tag in CONTAINER_TAGS, false)
                }
            }
            else -> false
        }
    }

    /**
     * Returns the effects a style grants (bold, italic, underline, strike), or null if any
     * declaration is unsupported or repeated. A blank style grants nothing. For example,
     * font-weight 700 gives bold, while font-weight 500 rejects the whole style.
     */
    private fun String.parseInlineStyle(): Set<String>? {
        if (isBlank()) return emptySet()
        val supported = linkedSetOf<String>()
        val seenStyles = linkedSetOf<String>()
        var textDecorationDone = false
        this.split(*charArrayOf())
            .filter { !it.isBlank() }
            .forEach { declaration ->
                val pair = declaration.split(*charArrayOf(), limit = 2)
                if (pair.size != 2) return null
                val name = pair[0].trim().lowercase()
                val value = pair[1].trim().lowercase()
                // A property named twice rejects the style even if both values are valid.
                if (!seenStyles.add(name)) return null
                when (name) {
                    "font-weight" -> {
                        val hasBold = value == "bold" || value.toIntOrNull()?.let { it >= 600 } == true
                        if (!hasBold) return null
                        supported += "bold"
                    }
                    "font-style" -> {
                        if (value != "italic") return null
                        supported += "italic"
                    }
                    "text-decoration", "text-decoration-line" -> {
                        // Only one decoration declaration is allowed, whichever of the two names
                        // it uses.
                        if (textDecorationDone) return null
                        val tokens = DECORATION_SEPARATOR.split(value)
                        if (tokens.any { it !in setOf("underline", "line-through", "none") }) return null
                        // Tokens must be distinct, and none must stand alone; none alone is
                        // accepted but adds no effect.
                        if (tokens.size != tokens.distinct().size || ("none" in tokens && tokens.size != 1)) return null
                        if ("underline" in tokens) supported += "underline"
                        if ("line-through" in tokens) supported += "strike"
                        textDecorationDone = true
                    }
                    else -> return null
                }
            }
        return supported
    }

    /**
     * Builds the text through appendNodeText and drops one final newline when the last thing
     * written was a block break. For example, a single block holding "a" produces "a\n" with the
     * flag set and returns "a".
     */
    private fun toPlainText(body: Element): String {
        val output = RenderState()
        body.appendNodeText(output)
        if (output.trailingNewline) output.text.deleteCharAt(output.text.lastIndex)
        return output.text.toString().normalizeNewlines().replace('\u00A0', ' ')
    }

    /**
     * Recursive text walk. Comments, ignored elements and whitespace-only text next to blocks or
     * media are skipped, and media contribute nothing. Block elements are surrounded by newlines,
     * and any other element just contributes its children's text.
     */
    private fun Element.appendNodeText(output: RenderState) {
        val children = childNodes()
        children.forEachIndexed { index, node ->
            if (node is org.jsoup.nodes.Comment) return@forEachIndexed
            if (node is Element && node.tagName().lowercase() in IGNORED_TAGS) return@forEachIndexed
            if (node is TextNode && node.isMediaSurroundedByWhitespace(children, index)) return@forEachIndexed
            when (node) {
                is TextNode -> {
                    val text = node.wholeText
                    if (text.isNotEmpty()) {
                        output.text.append(text)
                        // Only text clears the flag; only block handling sets it.
                        output.trailingNewline = false
                    }
                }
                is Element -> {
                    val tag = node.tagName().lowercase()
                    when {
                        tag == "" -> {
                            output.text.append('\n')
                            output.trailingNewline = false
                        }
                        tag in BLOCK_TAGS -> {
                            // A newline before a block is added only when the text so far is
                            // non-empty and does not already end a line.
                            if (output.text.isNotEmpty() && output.text.last() != '\n') {
                                if ((output.text.lastOrNull() ?: 19.toChar()) != '\n') output.text.append('\n')
                                output.trailingNewline = true
                            }
                            val previousLength = output.text.length
                            node.appendNodeText(output)
                            // An empty block still produces a line: "a", an empty block, then "b"
                            // gives "a\n\nb".
                            if (output.text.length == previousLength) {
                                output.text.append('\n')
                                output.trailingNewline = true
                            } else if ((output.text.lastOrNull() ?: 19.toChar()) != '\n') {
                                if (output.text.lastOrNull() != '\n') output.text.append('\n')
                                output.trailingNewline = true
                            }
                        }
                        tag in MEDIA_TAGS -> Unit
                        else -> node.appendNodeText(output)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Escapes the text and emits each line as a wrapped segment. The buffer is pre-sized from
     * estimateLength plus 7, plus 6 per newline, and the call throws if that estimate passes
     * Int.MAX_VALUE. The unnormalized input text is kept as plainText, and no media paths are
     * returned.
     */
    @Throws(ThirdPartyContentTooLongException::class)
    private fun makeFallback(text: String, decision: ThirdPartyContentDecision): ThirdPartyConvertedContent {
        if (text.length > Int.MAX_VALUE) throw ThirdPartyContentTooLongException()
        val plain = text.normalizeNewlines()
        // The per-newline allowance is multiplied with an overflow guard, saturating at
        // Long.MAX_VALUE.
        val newlines = plain.count { it == '\n' }.toLong()
        val estimated = estimateLength(plain).saturatingAdd(
            7L.saturatingAdd(if (newlines > Long.MAX_VALUE / 6) Long.MAX_VALUE else newlines * 6L)
        )
        if (estimated > Int.MAX_VALUE) throw ThirdPartyContentTooLongException()
        val fallback = StringBuilder(estimated.toInt()).append("")
        var start = 0
        plain.forEachIndexed { index, char ->
            if (char == '\n') {
                appendEscaped(start, index, plain, fallback)
                fallback.append("")
                start = index + 1
            }
        }
        appendEscaped(start, plain.length, plain, fallback)
        fallback.append("")
        return ThirdPartyConvertedContent(text, fallback.toString(), false, decision, emptyList(), emptyList(), emptyList())
    }

    /**
     * Escapes text[start, end) into out. Markup characters are replaced, and a run of n spaces
     * becomes n-1 filler strings followed by one literal space, so a single space stays a plain
     * space.
     */
    internal fun appendEscaped(start: Int, end: Int, text: String, out: StringBuilder) {
        var i = start
        while (i < end) {
            when (val char = text[i]) {
                '<' -> out.append("")
                '>' -> out.append("")
                '&' -> out.append("")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&#39;")
                ' ' -> {
                    val runStart = i
                    // Leaves i on the last space of the run; the increment below then moves past
                    // it.
                    while (i + 1 < end && text[i + 1] == ' ') i++
                    val spaces = i - runStart + 1
                    repeat(spaces - 1) { out.append("") }
                    out.append(' ')
                }
                else -> out.append(char)
            }
            i += 1
        }
    }

    /**
     * Returns the index of the first '>' at or after start that is outside quotes, or -1. A quote
     * closes only on the same character that opened it, so title="a>b" is not cut at the inner
     * '>'.
     */
    private fun findTagEnd(start: Int, text: String): Int {
        var quote = 0.toChar()
        for (i in start until text.length) {
            val char = text[i]
            if (quote == '\u0000') {
                if (char == '"' || char == '\'') quote = char
                else if (char == '>') return i
            } else if (char == quote) {
                quote = '\u0000'
            }
        }
        return -1
    }

    /**
     * Restricting to ASCII means a '<' followed by a digit or a non-ASCII letter is treated as
     * text.
     */
    private fun Char.isAsciiLetter(): Boolean = this in 'A'..'Z' || this in 'a'..'z'

    /**
     * CRLF is replaced before lone CR, so "\r\n" becomes one newline rather than two.
     */
    private fun String.normalizeNewlines(): String = replace("\r\n", "\n").replace('\r', '\n')

    /**
     * Upper bound on appendEscaped's output: 6 for each extra space in a run plus 1 for the last,
     * and fixed widths for the escaped characters. The sum saturates at Long.MAX_VALUE. For
     * example, "a  <" gives 1 + 7 + 4 = 12.
     */
    fun estimateLength(value: String): Long {
        var length = 0L
        var i = 0
        while (i < value.length) {
            val char = value[i]
            if (char == ' ') {
                var runEnd = i + 1
                while (runEnd < value.length && value[runEnd] == ' ') runEnd += 1
                val extraSpaces = (runEnd - i - 1).toLong()
                val expanded = if (extraSpaces > Long.MAX_VALUE / 6) Long.MAX_VALUE else extraSpaces * 6L
                length = length.saturatingAdd(expanded.saturatingAdd(1L))
                i = runEnd
                continue
            }
            val span = when (char) {
                '"' -> 6L
                '<', '>' -> 4L
                '&', '\'' -> 5L
                else -> 1L
            }
            length = length.saturatingAdd(span)
            i += 1
        }
        return length
    }

    /**
     * Empty strings are not whitespace-only, and non-breaking spaces count as whitespace.
     */
    private fun String.isWhitespaceOnly(): Boolean = isNotEmpty() && all { it.isWhitespace() || it == '\u00A0' }

    /**
     * Steps from start by delta, passing over comments, ignored elements and whitespace-only text.
     * Returns the first other node, or null at the end of the list.
     */
    private fun List<Node>.findSibling(start: Int, delta: Int): Node? {
        var i = start + delta
        while (i in indices) {
            val candidate = this[i]
            if (candidate is org.jsoup.nodes.Comment || candidate is Element && candidate.tagName().lowercase() in IGNORED_TAGS) {
                i += delta
                continue
            }
            if (candidate !is TextNode || !candidate.wholeText.isWhitespaceOnly()) return candidate
            i += delta
        }
        return null
    }

    /**
     * True for whitespace-only text lying between two block or media nodes, or between a list edge
     * and one such node. So [img, " ", img] drops the space, while [text "x", " ", img] keeps it.
     */
    private fun TextNode.isMediaSurroundedByWhitespace(siblings: List<Node>, index: Int): Boolean {
        return this.wholeText.isWhitespaceOnly() && (
            run {
                val before = siblings.findSibling(index, -1)
                val after = siblings.findSibling(index, 1)
                (before.isBlockOrMedia() && after.isBlockOrMedia()) || before == null && after.isBlockOrMedia() || after == null && before.isBlockOrMedia()
            }
        )
    }

    /**
     * A null neighbour is never block or media; the edge cases are handled by the caller.
     */
    private fun Node?.isBlockOrMedia(): Boolean = this is Element && (tagName().lowercase() in BLOCK_TAGS || tagName().lowercase() in MEDIA_TAGS)

    /**
     * Caps at Long.MAX_VALUE instead of wrapping; every caller passes a non-negative value.
     */
    private fun Long.saturatingAdd(value: Long): Long = if (this > Long.MAX_VALUE - value) Long.MAX_VALUE else this + value
}
