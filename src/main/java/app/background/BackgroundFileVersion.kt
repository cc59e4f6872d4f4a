package app.background

import java.io.File

/**
 * In-memory validation cache key for custom background file.
 * Contains file length and last modified time to detect file changes.
 */
class BackgroundFileVersion(
    val length: Long,
    val modified: Long,
    val file: File
) {
    /**
     * Any change in path, length or modified time makes a new version, so the cached decode result
     * for the old one is dropped.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackgroundFileVersion) return false
        if (file != other.file) return false
        if (length != other.length) return false
        return modified == other.modified
    }

    /**
     * Mixes the same three fields that equals compares, so equal versions always hash alike.
     */
    override fun hashCode(): Int {
        var result = file.hashCode()
        result = result * 31 + length.hashCode()
        result = result * 31 + modified.hashCode()
        return result
    }

    override fun toString(): String {
        return "BackgroundFileVersion(file=$file, length=$length, modified=$modified)"
    }
}
