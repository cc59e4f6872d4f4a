package app.common.util

import java.io.File

/**
 * The name a local file gets in the cloud: its file name, "-" and the MD5 of its content, as
 * app.common2.MultiSourceProvider.fileChecksum builds it (a helper of the app's that sits in that
 * multi-role class; WebDavCloudDrive calls it from here).
 */
object FileChecksums {
    @JvmStatic
    fun fileChecksum(f: File): String = f.name + "-" + f.computeFileDigest()
}
