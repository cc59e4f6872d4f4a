package selectors

import app.notebook.NotebookRecord

/**
 * One field of a notebook record for ordering two copies of the same notebook; [tag] picks it.
 * 19 the last update time, 20 the status, 21 the sort number, 22 the name, 23 the background,
 * 24 the settings, 25 the uuid.
 */
internal class FieldSelector(private val tag: Int) : (NotebookRecord) -> Comparable<*>? {
    override fun invoke(record: NotebookRecord): Comparable<*>? = when (tag) {
        19 -> record.lastUpdateTime
        20 -> record.status
        21 -> record.sortNum
        22 -> record.name
        23 -> record.bg
        24 -> record.settings?.properties
        25 -> record.uuid
        else -> throw IllegalArgumentException("unknown field $tag")
    }
}
