package cloud.alvania

import app.cloud.CloudLoginCallback
import app.progress2.ProgressListener
import com.lp.channel.china.cloud.GarroFenAuthMode
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import org.json.JSONObject
import java.io.File

/**
 * The Aliyun Drive (AliPan) account and transfer state that the SDK callbacks of this package fill
 * in and read. Aliyun Drive is a sign-in service that does not run here: the China channel's
 * ChinaCloudSyncManager.createAliPanDrive answers null, so no drive of this kind is ever created
 * and signed in; the token stays invalid until a login broadcast says otherwise.
 */
class AliPanDriveImpl {
    @Volatile
    var tokenValid: Boolean = false
    @Volatile
    var tokenExpiresAt: Long = 0L
    var authMode: GarroFenAuthMode? = null
    var listener: CloudLoginCallback? = null
    var defaultDriveId: String? = null
    var resourceDriveId: String? = null
    var backupDriveId: String? = null

    private val http by lazy { OkHttpClient() }

    /**
     * Turns a failed [api] call into a CloudAuthInvalidException when the failure says that the
     * access token is invalid or expired (or an HTTP 401); any other failure gives null. With
     * [needAuthRefresh] an auth failure also marks the token invalid and asks the listener to
     * authorize again.
     */
    fun toAuthInvalidException(error: Throwable, api: String, needAuthRefresh: Boolean): CloudAuthInvalidException? {
        val text = generateSequence(error) { it.cause }.take(8).joinToString(" ") { it.message.orEmpty() }
        val authFailure = AUTH_MARKERS.any { text.contains(it, ignoreCase = true) }
        if (!authFailure) return null
        if (needAuthRefresh) {
            tokenValid = false
            listener?.needReAuth()
        }
        return CloudAuthInvalidException("$api failed: Aliyun Drive authorization is no longer valid", error)
    }

    /** Whether an API answer with HTTP [code] reports success; [body] is not needed for that. */
    fun checkResponse(code: Int, body: Any?): Boolean = code in 200..299

    /** The upload URL of the first part of a create-file answer (part_info_list[0].upload_url). */
    fun extractUploadUrl(json: JSONObject): String? {
        val parts = json.optJSONArray("part_info_list") ?: return null
        if (parts.length() == 0) return null
        return parts.optJSONObject(0)?.optString("upload_url")?.takeIf { it.isNotEmpty() }
    }

    /**
     * PUTs [file] to a part [uploadUrl] from a create-file answer, reporting the sent fraction to
     * [listener]; small files report only the end. True when the server accepted the part.
     */
    fun uploadFileByUploadUrl(file: File, uploadUrl: String, listener: ProgressListener?, isSmallFile: Boolean): Boolean {
        val total = file.length()
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = null
            override fun contentLength(): Long = total
            override fun writeTo(sink: BufferedSink) {
                file.source().use { source ->
                    var sent = 0L
                    while (true) {
                        val count = source.read(sink.buffer, 64L * 1024L)
                        if (count < 0) break
                        sink.emit()
                        sent += count
                        if (!isSmallFile && total > 0) listener?.onProgress(sent.toFloat() / total)
                    }
                }
            }
        }
        http.newCall(Request.Builder().url(uploadUrl).put(body).build()).execute().use { response ->
            if (response.isSuccessful) listener?.onProgress(1f)
            return response.isSuccessful
        }
    }

    private companion object {
        val AUTH_MARKERS = listOf("AccessTokenInvalid", "AccessTokenExpired", "InvalidToken", "invalid_grant", "401")
    }
}
