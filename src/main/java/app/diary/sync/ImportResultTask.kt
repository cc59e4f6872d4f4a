/*
 * Dispatches the import result to an EntryClickListener when a session exists.
 */
package app.diary.sync

import app.callbacks.EntryClickListener
import app.teltador.ChannelMediaSelection
import app.util6.ErrorReporter
import kotlin.jvm.internal.Ref

internal class ImportResultTask(
    private val session: ChannelMediaSelection?,
    private val statusRef: Ref.ObjectRef<String?>,
    private val doneFlag: Ref.BooleanRef,
    private val countRef: Ref.ObjectRef<Int?>,
) {
    /**
     * Returns Unit when the result was dispatched and null when no session was given, so callers
     * can tell the two cases apart.
     */
    fun run(): Unit? {
        if (session != null) {
            ErrorReporter.runSafely("import.result", EntryClickListener(statusRef, session, doneFlag, countRef, 9))
            return Unit
        }
        return null
    }
}
