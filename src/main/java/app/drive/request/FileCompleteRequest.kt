/*
 * Describes a call to the file complete endpoint with drive_id, file_id and upload_id parameters;
 * kind is never stored.
 */
package app.drive.request

import garrofen.client.ApiRequest

class FileCompleteRequest  (kind: Int, val driveId: String?, val fileId: String, val uploadId: String?) : ApiRequest {
   override val path: String
      get() = "adrive/v1.0/openFile/complete"

   override val params: Map<String, String?>
      get() = mapOf("drive_id" to driveId, "file_id" to fileId, "upload_id" to uploadId)
}
