/*
 * Shows a short toast with the share-failed text, a colon and the exception message, which prints
 * as null when the exception has none.
 */
package com.lp.diary.time.lock.feature.preview

import android.widget.Toast
import com.lp.diary.time.lock.R

internal fun showShareError(
    activity: MediaPreviewActivity,
    e: Exception,
) {
    Toast
        .makeText(
            activity,
            activity
                .getString(R.string.toast_share_failed) + ": " + e.message,
            Toast.LENGTH_SHORT,
        ).show()
}
