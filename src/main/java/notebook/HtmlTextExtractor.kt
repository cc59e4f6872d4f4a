/*
 * Turns HTML into plain text in one hand-written pass over the string, and reports issues without
 * building a DOM. Each loop iteration cuts one token: a text run, a comment, a tag, a declaration
 * or a lone '<'. Every token counts against maxTokens. A stack of open non-void tags, capped at
 * maxDepth, is kept whether or not text is collected. When collectText is set, text outside
 * skipped elements is unescaped, sanitized and appended within maxOutput. Block tags add line
 * breaks and table cells add tabs.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue
import org.jsoup.parser.Parser
import java.util.Locale

/**
 * Void tags are never pushed, because no closing tag is expected for them.
 */
private val VOID_TAGS = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr")
/**
 * Everything inside these elements is left out of the text.
 */
private val SKIP_TAGS = setOf("audio", "video", "script", "style", "head", "template", "iframe", "object", "svg", "canvas")
private val BLOCK_TAGS = setOf("p", "div", "li", "blockquote", "h1", "h2", "h3", "h4", "h5", "h6", "pre", "tr", "section", "article")

internal object HtmlTextExtractor {
    fun extractText(
        html: String,
        limits: ContentScanLimits,
        collectText: Boolean,
    ): Scan {
        // Holds the names of open tags. A closing tag pops its last match and everything above it,
        // and a closing tag with no match changes nothing.
        val stack = mutableListOf<String>()
        // Keeps each issue once, in the order it was first raised.
        val issues = linkedSetOf<YourDiaryContentIssue>()
        val output = StringBuilder()
        var tokenCount = 0
        var skippedTag: String? = null
        // Counts only tags with the same name as skippedTag. For example, an outer skipped div
        // with one inner div goes 1, 2, 1, 0, and at 0 skipping ends.
        var skippedDepth = 0
        var index = 0

        while (true) {
            if (index >= html.length) break
            val token: Token
            if (html[index] != '<') {
                // Plain text up to the next '<'.
                var textEnd = html.indexOf('<', index)
                if (textEnd < 0) {
                    textEnd = html.length
                }
                token = Token(html.substring(index, textEnd))
                index = textEnd
            } else if (html.startsWith("<!--", index)) {
                // Comments produce no text; an unterminated one is reported as broken.
                val commentEnd = html.indexOf("-->", index + 4)
                // The search starts after "<!--", so its own dashes cannot also end the comment.
                // With no "-->", the rest of the input is consumed.
                index = if (commentEnd < 0) html.length else commentEnd + 3
                token = Token("", broken = commentEnd < 0)
            } else {
                val afterBracket = index + 1
                val closing = afterBracket < html.length && html[afterBracket] == '/'
                val nameStart = if (closing) index + 2 else afterBracket
                var nameEnd = nameStart
                while (nameEnd < html.length) {
                    val ch = html[nameEnd]
                    if (ch !in 'a'..'z' && ch !in 'A'..'Z' && ch !in '0'..'9' && ch != '-' && ch != ':') {
                        break
                    }
                    nameEnd++
                }
                // A tag name must start with a letter, so input such as "<1" or "< b" falls
                // through to the later branches.
                if (nameEnd != nameStart && (html[nameStart] in 'a'..'z' || html[nameStart] in 'A'..'Z')) {
                    val tagName = html.substring(nameStart, nameEnd).lowercase(Locale.ROOT)
                    // Find the closing '>' while ignoring any inside quoted attribute values.
                    var quote: Char? = null
                    var tagEnd = nameEnd
                    // A '>' inside single or double quotes does not end the tag.
                    while (tagEnd < html.length) {
                        val ch = html[tagEnd]
                        if (quote != null) {
                            if (ch == quote) {
                                quote = null
                            }
                        } else if (ch == '\'' || ch == '"') {
                            quote = ch
                        } else if (ch == '>') {
                            break
                        }
                        tagEnd++
                    }
                    // If no '>' is found, the whole rest of the input becomes one broken token.
                    if (tagEnd >= html.length) {
                        index = html.length
                        token = Token("", broken = true)
                    } else {
                        tagEnd++
                        token = Token(html.substring(index, tagEnd), tagName, closing)
                        index = tagEnd
                    }
                } else if (nameEnd < html.length && (html[nameEnd] == '!' || html[nameEnd] == '?')) {
                    // Declarations and processing instructions are skipped.
                    val declarationEnd = html.indexOf('>', nameEnd)
                    index = if (declarationEnd < 0) html.length else declarationEnd + 1
                    token = Token("", broken = declarationEnd < 0)
                } else {
                    // A lone '<' is kept as text.
                    token = Token("<")
                    // The scan moves on by one character only. For example, "a < b" yields the
                    // texts "a ", "<" and " b".
                    index = afterBracket
                }
            }

            tokenCount += 1
            // The token that goes over the limit is dropped, and the scan stops.
            if (tokenCount > limits.maxTokens) {
                issues.add(YourDiaryContentIssue.structureLimit)
                break
            }
            // Broken tokens still count toward maxTokens but add no text.
            if (token.broken) {
                issues.add(YourDiaryContentIssue.malformedHTML)
                continue
            }

            val tagName = token.name
            if (tagName == null) {
                if (collectText && skippedTag == null) {
                    appendLimited(limits, output, issues, TextSanitizer.sanitizeText(Parser.unescapeEntities(token.raw, false)))
                }
                continue
            }

            if (token.closing) {
                val matchIndex = stack.lastIndexOf(tagName)
                if (matchIndex >= 0) {
                    while (stack.size > matchIndex) {
                        stack.removeAt(stack.lastIndex)
                    }
                }
            } else if (!VOID_TAGS.contains(tagName)) {
                // A tag past the depth limit is not pushed, but text collection goes on.
                if (stack.size >= limits.maxDepth) {
                    issues.add(YourDiaryContentIssue.structureLimit)
                } else {
                    stack.add(tagName)
                }
            }

            // In structure-only mode, the scan stops at the first structure-limit issue.
            if (!collectText && issues.contains(YourDiaryContentIssue.structureLimit)) {
                break
            }
            if (!collectText) continue

            if (skippedTag != null) {
                if (tagName == skippedTag) {
                    skippedDepth += if (token.closing) -1 else 1
                    if (skippedDepth <= 0) {
                        skippedTag = null
                    }
                }
                continue
            }

            if (!token.closing) {
                if (SKIP_TAGS.contains(tagName)) {
                    skippedTag = tagName
                    skippedDepth = 1
                    continue
                }
                // A div whose class list contains "diary-title" and whose data-type is "title" is
                // skipped, content included.
                if (tagName == "div") {
                    val className = token.findAttribute("class")
                    val classTokens = className.split(Regex("\\s+"))
                    if (
                        classTokens.contains("diary-title")
                        && token.findAttribute("data-type") == "title"
                    ) {
                        skippedTag = tagName
                        skippedDepth = 1
                        continue
                    }
                }
            }

            // Opening and closing block tags both count here. A newline is added only when the
            // output does not already end with one, so "<p>a</p><p>b</p>" gives "a\nb".
            if (tagName == "br" || BLOCK_TAGS.contains(tagName)) {
                if (output.isNotEmpty() && output.last() != '\n') {
                    appendLimited(limits, output, issues, "\n")
                }
                continue
            }

            // Every cell tag, opening or closing, adds a tab unless the output is empty or ends in
            // a tab or newline. For "<tr><td>a</td><td>b</td></tr>" the output is "a\tb\t\n",
            // which is trimmed to "a\tb".
            if (tagName == "td" || tagName == "th") {
                if (output.isNotEmpty() && output.last() != '\n' && output.last() != '\t') {
                    appendLimited(limits, output, issues, "\t")
                }
            }
        }

        val normalized = output
            .toString()
            .trim('\n', '\t')
        return Scan(text = normalized, issues = issues.toList())
    }

    private fun appendLimited(
        limits: ContentScanLimits,
        output: StringBuilder,
        issues: LinkedHashSet<YourDiaryContentIssue>,
        value: String,
    ) {
        // Once the output is full, remaining is zero. Each later non-empty value raises
        // outputLimit again, which the set keeps only once, and nothing is appended.
        val remaining = limits.maxOutput - output.length
        if (value.length > remaining) {
            issues.add(YourDiaryContentIssue.outputLimit)
        }
        if (remaining > 0) {
            // The value is passed to TextSanitizer.truncateText with the space left.
            output.append(TextSanitizer.truncateText(remaining, value))
        }
    }
}
