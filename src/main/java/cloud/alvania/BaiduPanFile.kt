/*
 * Describes one remote file or folder entry. copyWithPathAndName returns a new instance that keeps
 * fsId, size, isDir, serverMtime and md5 and replaces only path and name. It is @JvmStatic so Java
 * can call it on the class.
 */
package cloud.alvania

data class BaiduPanFile(
    @JvmField val fsId: String,
    @JvmField val path: String,
    @JvmField val name: String?,
    @JvmField val size: Long,
    @JvmField val isDir: Boolean,
    @JvmField val serverMtime: Long,
    @JvmField val md5: String?
) {
    companion object {
        @JvmStatic
        fun copyWithPathAndName(source: BaiduPanFile, path: String, name: String?): BaiduPanFile {
            return BaiduPanFile(
                fsId = source.fsId,
                path = path,
                name = name,
                size = source.size,
                isDir = source.isDir,
                serverMtime = source.serverMtime,
                md5 = source.md5,
            )
        }
    }
}
