@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

// The compiler-made continuation that FileImportLambda was decompiled from (a SuspendLambda
// subclass, kotlin-internal API); FileImportLambda.kt now states the same step as a suspend
// function type. Lines moved verbatim (class name aside); nothing reaches this copy.

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import android.content.Context
import android.net.Uri
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.Dispatchers

private class FileImportLambdaLibraryCopies(
    val file: File,
    val context: Context,
    val uri: Uri,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * This is the value given to create(), and the first step reads it back as ImportScope.
     */
    var scope: Any? = null
    /**
     * 0 before the copy starts and 1 after it is handed off; resuming with 1 returns the result
     * unchanged.
     */
    var state = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val cont = FileImportLambdaLibraryCopies(file, context, uri, completion as Continuation<Any?>)
        cont.scope = value
        return cont
    }

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value, completion as Continuation<*>) as FileImportLambdaLibraryCopies).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        if (state != 0) {
            if (state != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            result.throwOnFailure()
            return result
        }
        result.throwOnFailure()
        val scopeVal = scope as ImportScope
        // Set before the call, so a resume after suspension takes the early-return branch.
        state = 1
        val copied = (suspend { kotlinx.coroutines.withContext(Dispatchers.IO, CopyToUriLambda(file, context, uri, scopeVal, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
        if (copied === COROUTINE_SUSPENDED) return copied
        return copied
    }
}
