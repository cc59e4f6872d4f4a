/*
 * Holds the saved locals, result and label used when SyncWorker.performSync resumes. invokeSuspend
 * stores the result, sets label's sign bit with Int.MIN_VALUE while keeping its lower bits, and
 * calls performSync again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.lp.diary.time.lock.feature.sync

import kotlin.coroutines.jvm.internal.ContinuationImpl
import sync.segments.PageSource

/** Continuation state of [SyncWorker.performSync]. */
internal class SyncWorkerContinuation2(
    val worker: SyncWorker,
    impl: ContinuationImpl,
) : ContinuationImpl(impl) {
    var savedLocal: Any? = null
    var savedSource: PageSource? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return worker.performSync(this)
    }
}
