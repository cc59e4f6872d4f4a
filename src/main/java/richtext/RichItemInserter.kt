package richtext

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import editor.RichEditorCallback
import richeditor.view.HyperTextEditorView

/**
 * Puts a media block into the rich editor's item list at a position. [kind] 0 inserts a picture
 * (RichImageLayoutView, by file name), kind 1 a sound (RichSoundLayoutView, by file name with
 * extension). An empty name inserts nothing; a failure is logged and nothing is added.
 */
class RichItemInserter(
    val context: Context,
    val parserView: HyperTextEditorView,
    val callback: RichEditorCallback,
    val kind: Int,
) {
    fun insertTextAt(startPos: Int, name: String) {
        if (TextUtils.isEmpty(name)) {
            return
        }
        try {
            val view = when (kind) {
                0 -> RichImageLayoutView(context).apply {
                    bind(callback, parserView.getInfoGetter())
                    setupImage(name, false, null)
                }
                else -> RichSoundLayoutView(context).apply {
                    storage = parserView.getInfoGetter()
                    setupSound(name)
                }
            }
            parserView.getAllItemLayout()!!.addView(view, startPos)
        } catch (e: Exception) {
            Log.i("HtmlParserView", "${Thread.currentThread().name}:insertTextAt kind=$kind e:$e")
            e.printStackTrace()
        }
    }
}
