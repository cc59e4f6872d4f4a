package com.lp.diary.time.lock.feature.backup

import android.net.Uri

/** What ThirdPartyImportSourceActivity hands to the import preview. */
object PendingImport {
    sealed interface Source {
        /** A converted file picked from another app or the file manager. */
        data class ExternalFile(val uri: Uri) : Source
    }
}
