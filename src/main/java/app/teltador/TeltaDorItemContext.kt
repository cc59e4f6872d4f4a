package app.teltador

/**
 * What is known about one picked item when an import step fails, for the diagnostic report:
 * its position, provider authority, content types and sizes, and the read grant seen for it.
 */
data class TeltaDorItemContext(
    val index: Int? = null,
    val provider: String? = null,
    val persistable: Boolean? = null,
    val hasMimeType: Boolean? = null,
    val uriReadGrant: String? = null,
    val mime: String? = null,
    val reportedMime: String? = null,
    val mimeOrigin: String? = null,
    val reportedBytes: Long? = null,
    val observedBytes: Long? = null,
    val limitBytes: Long? = null,
    val liveDeclared: Boolean? = null,
    val companion: String? = null,
)
