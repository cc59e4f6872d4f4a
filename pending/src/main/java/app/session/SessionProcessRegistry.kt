/*
 * Keeps per-process session identity in lazily computed values, so each value is built on its
 * first read and then reused.
 */
package app.session

import android.content.Context
import android.os.Process
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask

internal class SessionProcessRegistry(private val appContext: Context, uuidGenerator: DeepLinkContext) {

    private val sessionId: Lazy<String> = lazy(CommentImageStore(this, 0))

    private val processId: Int = Process.myPid()
    private val sessionUuid: Lazy<String> = lazy(CloudSwitchTask(24, uuidGenerator))
    private val processName: Lazy<String> = lazy(CommentImageStore(this, 1))


    fun getSessionId(): String = sessionId.value

    var started: Boolean = false

    fun addProcessData(
        currentDataProcessMap: Map<String, ProcessData>?
    ): Map<String, ProcessData> {
        // Copies the input map and adds or replaces the entry under this session id with the
        // current pid and uuid. A null input gives a one-entry map.
        return currentDataProcessMap
            ?.toMutableMap()
            ?.apply {
                put(getSessionId(), ProcessData(Process.myPid(), sessionUuid.value))
            }
            ?.toMap()
            ?: mapOf(getSessionId() to ProcessData(Process.myPid(), sessionUuid.value))
    }
}
