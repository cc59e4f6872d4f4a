/*
 * Opens the system share chooser for one file, exposing it as a content URI from FileProvider.
 */
package com.lp.diary.time.lock.feature.preview

import android.net.Uri
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.work.impl.model.f
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.R
import java.io.File

internal fun shareFile(
    activity: MediaPreviewActivity,
    file: File,
) {
    // The package name serves as the provider authority; if getUriForFile throws, prepareShare's
    // catch shows the error toast.
    val authority = AppContextProvider.application.packageName
    val uri: Uri = FileProvider.getUriForFile(activity, authority, file)
    val mimeType = "image/png"
    ShareCompat
        .IntentBuilder(activity)
        .setType(mimeType)
        .addStream(uri)
        .setChooserTitle(f.k(R.string.dialog_share_title))
        .startChooser()
}
