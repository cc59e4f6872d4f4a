package fontdirs

import app.util5.AppUtils

/**
 * The font directories of one platform, by [kind]: 0 Android, 1 macOS, 2 OS/400, 3 other Unix
 * systems (the lists PDFBox's font directory finders search).
 */
class PlatformFilePathSource(val kind: Int) : AppUtils() {

    override fun getFilePaths(): Array<String> {
        val home = System.getProperty("user.home")
        return when (kind) {
            0 -> arrayOf("/system/fonts", "/system/font", "/data/fonts")
            1 -> arrayOf("$home/Library/Fonts/", "/Library/Fonts/", "/System/Library/Fonts/", "/Network/Library/Fonts/")
            2 -> arrayOf("$home/.fonts", "/QIBM/ProdData/OS400/Fonts")
            else -> arrayOf(
                "$home/.fonts", "/usr/local/fonts", "/usr/local/share/fonts", "/usr/share/fonts",
                "/usr/X11R6/lib/X11/fonts", "/usr/share/X11/fonts/Type1", "/usr/share/X11/fonts/TTF"
            )
        }
    }
}
