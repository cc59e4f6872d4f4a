/*
 * Every transfer, listing, deletion, hash and space query goes through unavailable(), so each one
 * throws IOException, while the sign-in methods return false instead. The only state is
 * initCallback: setInitCallback must fill it before authenticate can pass on its failure.
 */
package googledrive

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.cloud.CloudDriveService
import app.cloud.CloudFileItem
import app.cloud.CloudLoginCallback
import app.cloud.MimeType
import app.progress2.ProgressListener
import java.io.File
import java.io.IOException

// Stand-in for the Google Drive client (Google sign-in is an outside service, not reachable
// here): it never signs in, so every file operation fails with an IOException and the sync code
// asks for re-authorization.
class GoogleDriveImpl(private val context: Context) : CloudDriveService {
    /**
     * Set by setInitCallback and read by authenticate. When no callback has been set, the failed
     * sign-in is reported to nobody.
     */
    private var initCallback: CloudLoginCallback? = null

    /**
     * Its return type is Nothing, so this call can be the body of a method with any declared
     * return type.
     */
    private fun unavailable(): Nothing = throw IOException("Google Drive is not signed in")

    /**
     * Calls that have nothing to undo or record return quietly instead of throwing.
     */
    override fun disconnect() {}
    override fun createRemoteFile(localFile: File, remoteName: String, remoteParentId: String, mimeType: MimeType): CloudFileItem = unavailable()
    override fun uploadWithListener(remoteFileId: String, localFile: File, listener: ProgressListener): Boolean = unavailable()
    override fun fetchFile(remoteFileId: String, destFile: File): Boolean = unavailable()
    override fun listFiles(remoteParentId: String): ArrayList<CloudFileItem> = unavailable()
    override fun markDeleted(item: CloudFileItem) { unavailable() }
    override fun readContent(item: CloudFileItem): ByteArray = unavailable()
    override fun readThumbnail(item: CloudFileItem): ByteArray = unavailable()
    override fun deleteRemote(item: CloudFileItem) { unavailable() }
    override fun getUsedSpace(): Long? = unavailable()
    /**
     * Unlike the file operations, this returns null rather than throwing, so asking for the
     * account never fails.
     */
    override fun getAccountEmail(): String? = null
    override fun listBackups(): ArrayList<CloudFileItem> = unavailable()
    override fun selectAccount(email: String) {}

    /**
     * Returns false rather than throwing, while the callback, if one is set, receives the failure
     * as an IOException.
     */
    override suspend fun authenticate(activity: AppCompatActivity): Any {
        val error = IOException("Google sign-in is not available")
        initCallback?.onLoginFail(error)
        return false
    }

    override fun onActivityResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Reports initialization as failed without telling initCallback.
     */
    override suspend fun initDrive(context: Context): Boolean = false

    override fun setInitCallback(callback: CloudLoginCallback) {
        initCallback = callback
    }

    override fun revokeAccess(email: String) {}
    override fun isLoggedIn(): Boolean = false
    override fun downloadFile(file: File, mimeType: MimeType, listener: ProgressListener) { unavailable() }
    override fun getFileHash(backup: File): String = unavailable()
    override fun uploadFile(string: String, trashFile: File, string2: String, string3: String): CloudFileItem = unavailable()
}
