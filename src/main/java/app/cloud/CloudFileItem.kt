/*
 * Describes one cloud entry, file or folder, with optional drive, timestamp, checksum, size and
 * raw object.
 */
package app.cloud

data class CloudFileItem(
    val id: String?,
    val driveId: String? = null,
    val name: String,
    val modifiedTime: Long? = null,
    val md5Checksum: String? = null,
    val isFolder: Boolean,
    val sizeBytes: Long? = null,
    val cloudBean: Any? = null,
)
