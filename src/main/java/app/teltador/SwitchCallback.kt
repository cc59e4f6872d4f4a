package app.teltador

import app.util6.ErrorReporter

/**
 * A one-argument callback that dispatches on [tag]; each branch is the lambda of the call site
 * that builds it:
 *  8 - CommonUtils.onError (LockTimeApplication): a font that failed to load is recorded.
 *  9 - BackupRestorer.copyDirectory for nested directories: their progress is not reported.
 * 10 - ImportSession of the third-party import: its finished session folder is deleted.
 */
class SwitchCallback(private val tag: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (tag) {
            8 -> ErrorReporter.recordException(p1 as Throwable)
            9 -> Unit
            10 -> (p1 as java.io.File).deleteRecursively()
            else -> throw IllegalStateException("SwitchCallback: no branch for tag $tag")
        }
    }
}
