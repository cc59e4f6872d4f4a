package callbacks

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.lp.diary.time.lock.R
import java.io.File

/**
 * The dialog that offers an exported file to other apps. Exports are written to the app's
 * no-backup directory, which no FileProvider path covers, so the file is first copied into the
 * cache ("shared_export/", under the cache root of res/xml/file_paths.xml) and shared from there.
 */
object ExportShareDialog {

    private const val TAG = "ExportShareDialog"

    /**
     * Shows the file's name with "Share" (opens the system share sheet) and "Close". [onClosed]
     * runs once the dialog has closed, whichever way; a finishing activity shows nothing and
     * [onClosed] does not run.
     */
    @JvmStatic
    fun showShareDialog(activity: Activity, file: File, onClosed: () -> Any?) {
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.share)
            .setMessage(file.name)
            .setPositiveButton(R.string.share) { _, _ -> share(activity, file) }
            .setNegativeButton(R.string.close, null)
            .setOnDismissListener { onClosed() }
            .show()
    }

    /** Copies [file] into the cache off the main thread, then opens the share sheet for the copy. */
    @JvmStatic
    fun share(activity: Activity, file: File) {
        val appContext = activity.applicationContext
        Thread {
            try {
                val dir = File(appContext.cacheDir, "shared_export")
                dir.mkdirs()
                // Only the latest shared export is kept in the cache.
                dir.listFiles()?.forEach { if (it.name != file.name) it.delete() }
                val copy = file.copyTo(File(dir, file.name), true)
                val uri = FileProvider.getUriForFile(appContext, appContext.packageName, copy)
                val intent = Intent(Intent.ACTION_SEND)
                    .setType("application/octet-stream")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.runOnUiThread {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
                    }
                }
            } catch (e: Exception) {
                // A missing file, a full cache or no FileProvider for the package: nothing is shared.
                Log.e(TAG, Thread.currentThread().name + ":share failed localizedMessage:" + e.localizedMessage)
            }
        }.start()
    }
}
