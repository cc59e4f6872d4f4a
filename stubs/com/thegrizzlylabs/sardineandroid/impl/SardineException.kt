// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), which no registry here serves:
// the error a WebDAV request ends in when the server answers with a failure status.
package com.thegrizzlylabs.sardineandroid.impl

import java.io.IOException

open class SardineException(
    message: String?,
    val statusCode: Int,
    val responsePhrase: String?,
) : IOException(message) {
    override val message: String?
        get() = "${super.message} ($statusCode $responsePhrase)"
}
