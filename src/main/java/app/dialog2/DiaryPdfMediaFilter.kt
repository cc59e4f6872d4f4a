package app.dialog2

import androidx.work.impl.model.m_2
import app.common2.RichNodeFilter
import com.ns.yc.yccustomtextlib.edit.parser.RichNodeType
import media.MediaNames
import java.io.File
import kotlin.jvm.internal.Ref
import org.jsoup.nodes.Element

/**
 * The node filter of a diary's PDF page (SaveDiaryContentCoroutine builds it as
 * m_2(2, renderer, missingFlag, missingNames)): an image or video whose file is not in the diary's
 * media folders can't be drawn, so its node is dropped; its name goes into the list and the flag
 * is set, for DiaryPdfRenderer.collectMediaItems. Once a render error is recorded, every further
 * media node is dropped too (the page is going to fail anyway). Other nodes pass.
 */
class DiaryPdfMediaFilter(val holder: m_2) : RichNodeFilter {
    override fun test(node: Element, lastType: RichNodeType): Boolean {
        val renderer = holder.b as DiaryPdfRenderer
        val found = holder.c as Ref.BooleanRef
        @Suppress("UNCHECKED_CAST")
        val names = holder.d as MutableList<Any?>
        val getter = renderer.mediaStorage
        val file: File? = when (lastType) {
            RichNodeType.IMG -> MediaNames.imageName(node)?.let { File(getter.picFolder, it) }
            RichNodeType.VIDEO -> MediaNames.videoName(node)?.let { File(getter.videoDir, it) }
            else -> return false
        }
        if (renderer.renderError != null) return true
        if (file == null || !file.isFile) {
            found.element = true
            names.add(file?.name ?: node.outerHtml())
            return true
        }
        return false
    }
}
