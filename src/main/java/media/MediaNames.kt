package media

import app.util6.MediaUtils
import org.jsoup.nodes.Element
import java.io.File

/**
 * The file name of the media a diary's HTML node refers to: the last path segment of the src of
 * an image (or of a video's first source). Null when there is no src.
 */
object MediaNames {
    @JvmStatic
    fun imageName(node: Element): String? = nameOf(MediaUtils.firstImageSrc(node))

    @JvmStatic
    fun videoName(node: Element): String? = nameOf(MediaUtils.firstSourceSrc(node))

    private fun nameOf(src: String?): String? {
        if (src.isNullOrEmpty()) return null
        val name = File(src.substringBefore('?')).name
        return name.ifEmpty { null }
    }
}
