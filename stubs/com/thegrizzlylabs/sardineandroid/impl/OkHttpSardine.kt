// Stand-in for sardine-android's OkHttpSardine (com.thegrizzlylabs.sardineandroid.impl), which no
// registry here serves: a small WebDAV client over OkHttp (PROPFIND, GET, PUT, MKCOL, MOVE,
// DELETE). Any answer outside 2xx throws SardineException.
package com.thegrizzlylabs.sardineandroid.impl

import com.thegrizzlylabs.sardineandroid.DavResource
import com.thegrizzlylabs.sardineandroid.model.Multistatus
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.InputStream

open class OkHttpSardine(@JvmField var client: OkHttpClient = OkHttpClient()) {

    /** Sends basic credentials with every request from now on. */
    fun setCredentials(username: String, password: String) {
        val value = Credentials.basic(username, password)
        // This stub always sends the Authorization header with the first request, and each call
        // adds one more interceptor, so the header from the last call wins. sardine-android's
        // two-argument setCredentials instead answers the server's 401 challenge through an
        // authenticator.
        client = client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", value).build())
        }.build()
    }

    @Throws(IOException::class)
    fun list(url: String): List<DavResource> = list(url, 1)

    @Throws(IOException::class)
    fun list(url: String, depth: Int): List<DavResource> {
        val body = PROPFIND_BODY.toRequestBody("text/xml; charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder().url(url).header("Depth", if (depth < 0) "infinity" else depth.toString())
            .method("PROPFIND", body).build()
        client.newCall(request).execute().use { response ->
            checkSuccess(response)
            val stream = response.body?.byteStream()
                ?: throw SardineException("No entity found in response", response.code, response.message)
            val multistatus = try {
                Multistatus.parse(stream)
            } catch (e: Exception) {
                throw IOException("Not a valid DAV response", e)
            }
            return multistatus.response.map { DavResource(it) }
        }
    }

    /** The body of a GET; the caller closes the stream, which ends the response. */
    @Throws(IOException::class)
    fun get(url: String): InputStream {
        val response = client.newCall(Request.Builder().url(url).get().build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw SardineException("Error contacting $url", response.code, response.message)
        }
        return requireNotNull(response.body).byteStream()
    }

    @Throws(IOException::class)
    fun put(url: String, file: File, contentType: String?) {
        execute(Request.Builder().url(url).put(file.asRequestBody(contentType?.toMediaTypeOrNull())).build())
    }

    @Throws(IOException::class)
    fun put(url: String, data: ByteArray, contentType: String?) {
        execute(Request.Builder().url(url).put(data.toRequestBody(contentType?.toMediaTypeOrNull())).build())
    }

    @Throws(IOException::class)
    fun createDirectory(url: String) {
        execute(Request.Builder().url(url).method("MKCOL", null).build())
    }

    @Throws(IOException::class)
    fun delete(url: String) {
        execute(Request.Builder().url(url).delete().build())
    }

    @Throws(IOException::class)
    fun move(sourceUrl: String, destinationUrl: String, overwrite: Boolean = true) {
        execute(
            Request.Builder().url(sourceUrl).method("MOVE", null)
                .header("Destination", destinationUrl).header("Overwrite", if (overwrite) "T" else "F").build()
        )
    }

    /** PROPFIND (depth 0) the resource: 2xx is true, 404 is false, anything else throws. */
    @Throws(IOException::class)
    fun exists(url: String): Boolean {
        val body = PROPFIND_BODY.toRequestBody("text/xml; charset=utf-8".toMediaTypeOrNull())
        val request = Request.Builder().url(url).header("Depth", "0").method("PROPFIND", body).build()
        client.newCall(request).execute().use { response ->
            if (response.code == 404) return false
            checkSuccess(response)
            return true
        }
    }

    private fun execute(request: Request) {
        client.newCall(request).execute().use { checkSuccess(it) }
    }

    private fun checkSuccess(response: Response) {
        if (!response.isSuccessful) {
            throw SardineException("Error contacting ${response.request.url}", response.code, response.message)
        }
    }

    companion object {
        private const val PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"
    }
}
