/*
 * Looks up a notebook record by tag ID and returns true only if it exists with status 1.
 */
package app.ad

import app.feature.AppBridge

internal class RecordActiveCheck(private val tagId: String) {

    fun run(): Boolean {
        val db = AppBridge.getDatabase()
        val record = db.dataHolder().getNoteBook(tagId)
        return if (record != null) { val status = record.status; status == 1 } else false
    }
}
