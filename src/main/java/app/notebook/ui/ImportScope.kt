package app.notebook.ui

import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope

/**
 * Reports progress as a fraction from 0 to 1 through [callback] (FunctionReferenceAdapter kind 0
 * forwards `invoke(double)` to it).
 */
interface DoubleListener {
    val callback: (Double) -> Unit
}

/**
 * What the body of a notebook PDF task (PdfExportTask) runs in, as runExportJob builds it: the
 * task's coroutine scope, [progress] taking (completed, total) and [stage] taking the text of the
 * current step. Steps that only know a fraction report it through [callback] (CopyToUriLambda
 * reports the share of bytes copied), which hands it on as parts per million.
 */
class ImportScope(
    scope: CoroutineScope,
    val progress: (Long, Long) -> Unit,
    val stage: (String) -> Unit,
) : CoroutineScope by scope, DoubleListener {
    override val callback: (Double) -> Unit = { fraction ->
        progress((fraction.coerceIn(0.0, 1.0) * 1_000_000).roundToLong(), 1_000_000L)
    }
}
