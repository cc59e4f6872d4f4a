package app.bridge2

/**
 * One Diary row as NotebookRepository's notebook repair reads it: its id, its "_"-joined notebook
 * ids and its two update times.
 */
class DiaryMetaRow(noteBookIds: String?, val id: Int, val lastUpdateTime: Long, val metaUpdateTime: Long) {
    /** The "_"-joined notebook ids; a NULL column reads as none. */
    val noteBookIds: String = noteBookIds ?: ""
}
