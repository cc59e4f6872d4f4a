package entrytext

import notebook.NotebookEntry

/** The line that names an entry in the contents list. */
class FirstLine(val text: String)

/** The entry's title, or else the first non-blank line of its text blocks, or "" when it has none. */
fun NotebookEntry.firstLineText(): FirstLine {
    if (title.isNotBlank()) return FirstLine(title.trim())
    val line = blocks.asSequence()
        .filter { !it.isMedia }
        .flatMap { it.text.lineSequence() }
        .map { it.trim() }
        .firstOrNull { it.isNotEmpty() }
    return FirstLine(line.orEmpty())
}
