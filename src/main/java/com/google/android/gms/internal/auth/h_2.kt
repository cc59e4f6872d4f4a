package com.google.android.gms.internal.auth

import android.util.Log
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import com.thegrizzlylabs.sardineandroid.model.Multistatus
import java.io.IOException
import java.security.MessageDigest

/**
 * App statics that the build had merged into one holder: debug log lines, reporting of a caught
 * throwable, the names and checksums of the cloud index files, and WebDAV answer checks.
 */
object h_2 {

    /** Throws SardineException when a WebDAV [response] is not 2xx; the response is left open. */
    @JvmStatic
    fun F(response: okhttp3.Response) {
        if (!response.isSuccessful) {
            throw SardineException("Error contacting " + response.request.url, response.code, response.message)
        }
    }

    /** Checks a PROPFIND [response] like [F], then reads its multistatus body. */
    @JvmStatic
    fun q(response: okhttp3.Response): Multistatus {
        F(response)
        val body = response.body ?: throw SardineException("No entity found in response", response.code, response.message)
        return try {
            Multistatus.parse(body.byteStream())
        } catch (e: Exception) {
            throw IOException("Not a valid DAV response", e)
        }
    }

    /** Logs [message] at debug level under [tag]. */
    @JvmStatic
    fun h(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** Reports a throwable that the caller caught and carries on from. */
    @JvmStatic
    fun i(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /** MD5 of [bytes] as 32 lowercase hex characters. */
    @JvmStatic
    fun u(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(bytes)
        val hex = "0123456789abcdef"
        val chars = CharArray(digest.size * 2)
        for (j in digest.indices) {
            val v = digest[j].toInt() and 0xFF
            chars[j * 2] = hex[v ushr 4]
            chars[j * 2 + 1] = hex[v and 0x0F]
        }
        return String(chars)
    }

    /**
     * Whether [name] is an index file of [type]: the bare type, or the type with an optional
     * "C_" upload prefix, "-vN" version, "_<uuid>" upload id and "-<md5>" checksum, e.g.
     * "SyncInfoList", "SyncInfoList-v9-<md5>" or "C_NoteBookSettings_<uuid>-<md5>".
     */
    @JvmStatic
    fun t(name: String, type: String): Boolean = indexName(type).matches(name)

    /** The MD5 checksum that the index file [name] of [type] carries, or null when it has none. */
    @JvmStatic
    fun o(name: String, type: String): String? = indexName(type).matchEntire(name)?.groups?.get(1)?.value

    private fun indexName(type: String): Regex = Regex(
        "(?:C_)?" + Regex.escape(type) + "(?:-v[1-9][0-9]*)?" +
            "(?:_[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12})?" +
            "(?:-([a-fA-F0-9]{32}))?"
    )
}
