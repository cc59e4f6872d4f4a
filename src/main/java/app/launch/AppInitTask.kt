package app.launch

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lp.diary.time.lock.application.LockTimeApplication

/**
 * The start-up work that LockTimeApplication.onCreate leaves for later (while a third-party import
 * is pending). Runs on the background task thread; then, on the main thread, hands true (done) or
 * false (failed) to every handler in pendingCallbacks. After a failure initStarted is cleared, so
 * the next startInitTask runs the work again.
 */
class AppInitTask(private val application: LockTimeApplication) : Runnable {
    override fun run() {
        val ok = try {
            application.initCloudDrive()
            true
        } catch (e: Exception) {
            Log.e("LockTimeApp", Thread.currentThread().name + ":init failed: " + e)
            false
        }
        Handler(Looper.getMainLooper()).post {
            val callbacks = synchronized(application.pendingCallbacks) {
                val list = ArrayList(application.pendingCallbacks)
                application.pendingCallbacks.clear()
                if (!ok) application.initStarted.set(false)
                list
            }
            for (callback in callbacks) {
                callback(ok)
            }
        }
    }
}
