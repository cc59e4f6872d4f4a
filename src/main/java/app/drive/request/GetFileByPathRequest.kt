/*
 * Describes a get-by-path call that sends drive_id and file_path, and can also read file_path as
 * JSON. Only mode 1 gives toString its own text; every other mode falls back to the default.
 */
package app.drive.request

import garrofen.client.ApiRequest
import android.text.TextUtils
import com.google.android.gms.internal.auth.h_2
import org.json.JSONObject

class GetFileByPathRequest (val mode: Int,val driveId: String?,val filePath: String?) : ApiRequest {

     override fun toString(): String {
          when (mode) {
               0 ->
                    return super.toString()
               1 ->
                    return "<Letter envelop=${driveId} body=${filePath}>"
               else -> {}
          }
          return super.toString()
     }

     override val path: String
          get() = "adrive/v1.0/openFile/get_by_path"

     override val params: Map<String, String?>
          get() = mapOf("drive_id" to driveId, "file_path" to filePath)

     /**
      * Returns null for a null or empty path, and for text that is not valid JSON.
      */
     fun parseFilePathJson(): JSONObject? {
          if (TextUtils.isEmpty(filePath)) {
               return null
          }
          return try {
               JSONObject(filePath)
          } catch (e: java.lang.Exception) {
               h_2.i(e)
               null
          }
     }
}
