package display

import android.os.Handler
import android.os.Looper

/** The main-thread handler that display tasks (DisplayHandle) are queued on as message 1. */
object DisplayHandler {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())
}
