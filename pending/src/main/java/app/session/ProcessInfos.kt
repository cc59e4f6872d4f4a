/*
 * Describes the processes that run under this app's uid as ExportSettings records.
 * getSameUidProcesses filters the running-process list by uid, and getCurrentProcess searches that
 * list for the calling pid before it builds a record itself.
 */
package app.session

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.process.ProcessNameCache

object ProcessInfos
{
    val firstFilter = BackupPresenter(1)
    val secondFilter = BackupPresenter(2)

    // A missing ActivityManager or a null process list gives an empty list. isCaptureProcess is
    // true only for the entry whose name equals the application's default process name.
    fun getSameUidProcesses(context: Context): List<ExportSettings> {
        val myUid = context.applicationInfo.uid
        val myProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val processes = activityManager
            ?.runningAppProcesses
            .orEmpty()
            .filterNotNull()
            .filter { it.uid == myUid }
            .map { info ->
                ExportSettings(
                    pid = info.pid,
                    importance = info.importance,
                    processName = info.processName,
                    isCaptureProcess = info.processName == myProcessName,
                )
            }

        return processes
    }

    fun getCurrentProcess(context: Context): ExportSettings
    {
        val myPid = Process.myPid()
        val currentProcess = getSameUidProcesses(context).find { it.pid == myPid }
        if (currentProcess != null) {
            return currentProcess
        }
        // Reached only when the calling pid is absent from the running list.
        val processName = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            // falls back to the cached process name when the system returns none
            Application.getProcessName() ?: run {
                if (ProcessNameCache.cachedProcessName == null) {
                    ProcessNameCache.cachedProcessName = Application.getProcessName()
                }
                ProcessNameCache.cachedProcessName ?: ""
            }
        }

        // Importance 0 and isCaptureProcess false are fixed values here and are not read from the
        // system.
        return ExportSettings(
            pid = myPid,
            importance = 0,
            processName = processName,
            isCaptureProcess = false,
        )
    }

}
