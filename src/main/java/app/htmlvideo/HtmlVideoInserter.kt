/*
 * Inserts a video view into the editor's item layout at a given child position, binding it to the
 * shared config and the editor's info getter; failures are logged, not thrown.
 */
package app.htmlvideo

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.dispatch4.AppUtils
import app.wrapper.TaggedWrapper
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import richeditor.view.HyperTextEditorView

class HtmlVideoInserter(
    val context: Context,
    val parserView: HyperTextEditorView,
    val editorConfig: TaggedWrapper
) : AppUtils() {
    /**
     * Read when each video view is bound, so changing it affects only views inserted afterwards.
     */
    var autoPlay: Boolean = false

    /**
     * An empty name inserts nothing; startPos is the child index in the item layout, so 0 puts the
     * video first.
     */
    override fun insertTextAt(startPos: Int, videoNameWithExtension: String) {
        if (TextUtils.isEmpty(videoNameWithExtension)) {
            return
        }
        // The !! calls turn a null getter or layout into an exception, which the catch logs like
        // any other failure.
        try {
            val videoLayoutView = RichVideoLayoutView(context)
            
            // 绑定配置和回调
            videoLayoutView.bind(editorConfig, parserView.getInfoGetter()!!, autoPlay)
            
            // 设置视频
            videoLayoutView.setupVideo(videoNameWithExtension)
            
            // 添加到统一的ViewGroup
            parserView.getAllItemLayout()!!.addView(videoLayoutView, startPos)
            
        } catch (e: Exception) {
            val s = "addImageViewAtIndex e:$e"
            Log.i("HtmlParserView", "${Thread.currentThread().name}:$s")
            e.printStackTrace()
        }
    }
}
