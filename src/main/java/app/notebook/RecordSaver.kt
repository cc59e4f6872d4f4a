package app.notebook

import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import org.json.JSONObject
import notebook.Notebook

class RecordSaver(
    private val record: Notebook,
    private val version: Int?
) {
    fun save() {
        // Writes the notebook's row: name, cover colorway as its background, and the settings JSON
        // (cover and page options) that NotebookImportUtils.parseNotebook reads back.
        val dao = AppBridge.getDatabase().dataHolder()
        val cover = record.cover
        val properties = JSONObject()
            .put("schemaVersion", 1)
            .put("cover", JSONObject()
                .put("schemaVersion", cover.schemaVersion)
                .put("colorway", cover.colorway)
                .put("imprint", cover.imprint)
                .put("ink", cover.ink)
                .put("coin", cover.coin)
                .put("coinColor", cover.coinColor)
                .put("stitchColor", cover.stitchColor)
                .put("imprintYear", cover.imprintYear)
                .put("styleID", cover.styleID))
            .put("pageOptions", record.pageOptions.toJson())
        val now = System.currentTimeMillis()
        val existing = dao.getNoteBook(record.id)
        if (existing == null) {
            // A new notebook goes to the end of the shelf.
            val nextSort = (dao.listNoteBooks().maxOfOrNull { it.sortNum } ?: -1) + 1
            dao.insertNoteBook(NoteBookSettings(record.id, record.name, cover.colorway, nextSort, now, 1, properties.toString()))
        } else {
            dao.updateNoteBook(existing.copy(name = record.name, bg = cover.colorway, lastUpdateTime = now, properties = properties.toString()))
        }
        NotebookUtils.scheduleSync()
    }
}
