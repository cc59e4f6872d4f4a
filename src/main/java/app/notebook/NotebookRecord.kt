/*
 * Holds one notebook's fields for archive export. The hand-written toString prints every field
 * under the name Record instead of NotebookRecord.
 */
package app.notebook

internal data class NotebookRecord(
    val uuid: String,
    val name: String,
    val bg: String,
    val sortNum: Int,
    val lastUpdateTime: Long,
    val status: Int,
    val settings: NotebookSyncedProperties?,
) {
    override fun toString(): String =
        "Record(uuid=$uuid, name=$name, bg=$bg, sortNum=$sortNum, lastUpdateTime=$lastUpdateTime, status=$status, settings=$settings)"
}
