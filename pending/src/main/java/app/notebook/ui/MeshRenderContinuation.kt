/*
 * Keeps the state of a suspended presentFrames call in the fields below and resumes that call when
 * the awaited work finishes. Suppressing the visibility errors lets this class extend
 * ContinuationImpl, which the Kotlin standard library marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import android.graphics.Bitmap
import dev.obtafen.ui.PaperMeshView
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MeshRenderContinuation(
    private val renderView: PaperMeshView,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var view: PaperMeshView? = null
    var pages: List<*>? = null
    var pageBitmap: Bitmap? = null
    var thumbnailBitmap: Bitmap? = null
    var pageIterator: Iterator<*>? = null
    var index = 0
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this call as a resumption while the low bits still hold the
        // resume point, and the nulls passed to presentFrames mean its state has to come from the
        // fields above.
        label = label or Integer.MIN_VALUE
        return renderView.presentFrames(null, null, null, this)
    }
}
