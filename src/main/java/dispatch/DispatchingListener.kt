package dispatch

import com.lp.diary.time.lock.feature.backup.WebDavSyncSession
import com.lp.diary.time.lock.feature.backup.BaiduDriveSyncController
import com.lp.diary.time.lock.feature.backup.AlipanSyncController
import dialogs.JsonlLineReader

/**
 * Button callback of the cloud progress dialogs that androidx.camera.core.impl.G_2 shows (tags 18,
 * 19 and 21 there). The dialog dismisses itself after either button, so the owner only forgets the
 * reference it holds, as GoogleDriveSyncLauncher's callback does. [kind] names the owner's type:
 * 10 = BaiduDriveSyncController, 11 = AlipanSyncController, 18 = WebDavSyncSession.
 */
class DispatchingListener(private val kind: Int, private val owner: Any?) : JsonlLineReader {
    override fun doPositive(observerId: String?) {
        when (kind) {
            10 -> (owner as BaiduDriveSyncController).progressDialog = null
            11 -> (owner as AlipanSyncController).progressDialog = null
            18 -> (owner as WebDavSyncSession).progressDialog = null
            else -> error("DispatchingListener: unknown kind $kind")
        }
    }

    override fun doNegative(observerId: String?) {
        doPositive(observerId)
    }
}
