/*
 * Serializes notebook records to a JSON string ordered by sortNum, with each record's settings
 * embedded as a parsed JSON object. Settings whose uuid differs from their record's uuid throw.
 * The finished string is passed to ArchiveUtils.parseNotebookArchive before it is returned, so any
 * exception from that call propagates instead of a result.
 */
package app.notebook

import app.diary.importer.NotebookImportUtils
import app.util6.ArchiveUtils
import org.json.JSONArray
import org.json.JSONObject

internal data class NotebookArchive(val notebooks: List<NotebookRecord> = emptyList()) {
    fun toJson(): String {
        val array = JSONArray()
        // sortedBy is stable, so records with equal sortNum keep their list order: sortNum 2, 1, 2
        // comes out as 1, 2, 2.
        notebooks.sortedBy { it.sortNum }.forEach { record ->
            array.put(
                JSONObject()
                    .put("uuid", record.uuid)
                    .put("name", record.name)
                    .put("bg", record.bg)
                    .put("sortNum", record.sortNum)
                    .put("lastUpdateTime", record.lastUpdateTime)
                    .put("status", record.status)
                    .apply {
                        record.settings?.let {
                            if (it.uuid != record.uuid) {
                                throw IllegalArgumentException("invalid-notebook-settings-identity")
                            }
                            val json = NotebookImportUtils.parseNotebookJsonObject(it.properties)
                            // Version 1 settings must carry both sections; a missing one throws here
                            if (NotebookImportUtils.readFormatVersion(json) == 1L) {
                                json.getJSONObject("cover")
                                json.getJSONObject("pageOptions")
                            }
                            put("settings", json)
                        }
                    }
            )
        }
        val json = NotebookImportUtils.toJsonString(JSONObject().put("schemaVersion", 2).put("notebooks", array))
        // The result is discarded, so only an exception from this call changes the outcome.
        ArchiveUtils.parseNotebookArchive(json)
        return json
    }
}
