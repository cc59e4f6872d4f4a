/*
 * Holds the suspended state of a PaperRenderer texture preload. Each resume stores the incoming
 * Result, sets the resuming flag and re-enters preloadPaperTextures with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import kotlin.coroutines.jvm.internal.ContinuationImpl
import sync.segments.PageSource

class ExportContinuation(
    val exporter: PaperRenderer,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    var continuation: PageSource? = null

    var result: Any? = null

    var stateBits: Int = 0

    override fun invokeSuspend(args: Result<Any?>): Any? {
        result = args
        // The sign bit marks this continuation as being resumed
        stateBits = stateBits or Int.MIN_VALUE
        return exporter.preloadPaperTextures(this)
    }
}
