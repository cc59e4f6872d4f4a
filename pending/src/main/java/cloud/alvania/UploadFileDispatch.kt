/*
 * Sends the prepared CreateFile request on the IO dispatcher and writes the returned file_id and
 * upload_id into the caller's refs. When the response carries an upload URL it uploads the file
 * and stores the result in successFlag. Failures go into errorRef when tag is non-null and are
 * rethrown otherwise. The latch is counted down on every path so a waiting caller is released.
 */
package cloud.alvania

import garrofen.client.CloudClient
import app.diary.util2.DiaryUtils
import app.progress2.ProgressListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CountDownLatch

suspend fun uploadFileDispatch(
    client: CloudClient,
    fileIdRef: Ref.ObjectRef<String?>,
    uploadIdRef: Ref.ObjectRef<String?>,
    drive: AliPanDriveImpl,
    file: File,
    options: ProgressListener,
    tag: String?,
    successFlag: Ref.BooleanRef,
    errorRef: Ref.ObjectRef<Exception?>,
    latch: CountDownLatch
) {
    withContext(Dispatchers.IO) {
        try {
            DiaryUtils.logWarning("CloudDrive", "uploadFileBySync send CreateFile response")
            val json = client.request.send()
            DiaryUtils.logWarning("CloudDrive", "uploadFileBySync send CreateFile response 1")
            fileIdRef.element = json.optString("file_id")
            val fileName = json.optString("name")
            uploadIdRef.element = json.optString("upload_id")
            val rawUploadUrl = drive.extractUploadUrl(json)

            val fileId = fileIdRef.element
            val uploadId = uploadIdRef.element

            DiaryUtils.logWarning("CloudDrive", "CreateFile success fileId = $fileId name = $fileName uploadId = $uploadId")

            // With no upload URL only a log line is written, and successFlag keeps whatever value
            // it had before.
            if (rawUploadUrl.isNullOrEmpty()) {
                val fileId2 = fileIdRef.element
                val uploadId2 = uploadIdRef.element

                DiaryUtils.logWarning("CloudDrive", "没有获取到上传链接 fileId = $fileId2 name = $fileName uploadId = $uploadId2")
            } else {
                // A non-null tag selects the small-file upload path.
                val isSmallFile = tag != null
                successFlag.element = drive.uploadFileByUploadUrl(file, rawUploadUrl, options, isSmallFile)
            }
        } catch (e: Exception) {
            if (tag != null) {
                errorRef.element = e
            } else {
                throw e
            }
        } finally {
            // This also runs when the exception is rethrown.
            latch.countDown()
        }
    }
}
