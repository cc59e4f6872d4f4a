package app.lock

import java.util.concurrent.locks.ReentrantLock

/**
 * Run-time lock state: [suspended] is true while the app itself has sent the user to another
 * screen (a picker, the camera) and must not lock on return. Read and written under [lock].
 */
class LockStates {
    @JvmField
    val lock = ReentrantLock()

    @JvmField
    var suspended = false

    companion object {
        @JvmStatic
        val current = LockStates()
    }
}
