package app.titles

import entrytext.firstLineText
import notebook.ContentsTitle
import notebook.NotebookEntry

/** The contents-list title of [entry]: its first line, or the untitled fallback when it has none. */
fun contentsTitle(entry: NotebookEntry): ContentsTitle {
    val text = entry.firstLineText().text
    return if (text.isEmpty()) ContentsTitle() else ContentsTitle(text)
}
