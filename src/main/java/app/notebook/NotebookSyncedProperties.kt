package app.notebook

/** Synced property payload for one notebook. */
data class NotebookSyncedProperties(val uuid: String, val properties: String)
