package app.startup

import com.lp.diary.time.lock.application.LockTimeApplication

/**
 * Posted to the main thread by AppStartupRunnable once the pending-import gate has cleared: hands
 * [canStart] to every handler waiting in the application's pendingCallbacks. When start-up cannot
 * proceed, initStarted is cleared so the next start runs the work again.
 */
class StartupResultRunnable(
    private val canStart: Boolean,
    private val application: LockTimeApplication
) : Runnable {
    override fun run() {
        val callbacks = synchronized(application.pendingCallbacks) {
            val list = ArrayList(application.pendingCallbacks)
            application.pendingCallbacks.clear()
            if (!canStart) application.initStarted.set(false)
            list
        }
        for (callback in callbacks) {
            callback(canStart)
        }
    }
}
