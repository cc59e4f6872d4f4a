/*
 * Returns NotebookUtils.checkInitialized's nullable Int, which SyncRecordUploader passes on as the
 * server version.
 */
package app.notebook

class SyncStateLoader {
    fun load(): Int? = NotebookUtils.checkInitialized()
}
