package com.ns.yc.yccustomtextlib.edit.feature.video

import android.content.Intent
import app.wrapper.TaggedWrapper
import richeditor.view.HyperTextEditorView
import richeditor.view.InfoGetter
import richeditor.view.LayoutCallback

/**
 * Taps on a video block of the rich editor: the cover asks to delete the block (the host
 * confirms through its InfoGetter), the video opens the full-screen preview.
 */
internal fun dispatch(view: RichVideoLayoutView, callback: TaggedWrapper, getter: InfoGetter) {
    val editor = callback.target as? HyperTextEditorView ?: return
    getter.deleteVideo(LayoutCallback(editor, view, 1))
}

/** Opens VideoPreviewActivity on this block's video file; nothing happens when it is missing. */
internal fun RichVideoLayoutView.play(getter: InfoGetter) {
    val path = videoPath ?: return
    context.startActivity(
        Intent(context, VideoPreviewActivity::class.java)
            .putExtra("PATH", path)
            .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    )
}
