// Stand-in for sardine-android's DavResource (com.thegrizzlylabs.sardineandroid), which no
// registry here serves: one resource of a PROPFIND listing.
package com.thegrizzlylabs.sardineandroid

import com.thegrizzlylabs.sardineandroid.model.Prop
import com.thegrizzlylabs.sardineandroid.model.Response
import java.net.URI
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DavResource(response: Response) {
    val href: URI
    val contentType: String
    val contentLength: Long
    val modified: Date?
    val creation: Date?
    val etag: String?
    val displayName: String?

    init {
        val raw = requireNotNull(response.href.firstOrNull()) { "Resource without href" }
        href = URI(raw)
        // Only the properties answered with status 200 count, as in sardine.
        val prop = response.propstat.firstOrNull { it.status == null || it.status.contains(" 200") }?.prop ?: Prop()
        contentType = if (prop.collection) DEFAULT_DIRECTORY_TYPE else prop.getcontenttype ?: DEFAULT_CONTENT_TYPE
        contentLength = prop.getcontentlength?.toLongOrNull() ?: -1L
        modified = parseDate(prop.getlastmodified)
        creation = parseDate(prop.creationdate)
        etag = prop.getetag
        displayName = prop.displayname
    }

    val isDirectory: Boolean get() = contentType == DEFAULT_DIRECTORY_TYPE

    /** The last path segment, decoded; a directory's trailing "/" is ignored. */
    val name: String
        get() {
            val path = href.rawPath.trimEnd('/')
            return URLDecoder.decode(path.substringAfterLast('/').replace("+", "%2B"), "UTF-8")
        }

    val path: String get() = href.path

    override fun toString(): String = href.toString()

    companion object {
        const val DEFAULT_DIRECTORY_TYPE = "httpd/unix-directory"
        const val DEFAULT_CONTENT_TYPE = "application/octet-stream"
        private val FORMATS = listOf("EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX")

        fun parseDate(value: String?): Date? {
            if (value.isNullOrBlank()) return null
            for (pattern in FORMATS) {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("GMT")
                try {
                    return format.parse(value)
                } catch (_: Exception) {
                }
            }
            return null
        }
    }
}
