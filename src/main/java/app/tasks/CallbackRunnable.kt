package app.tasks

import app.diary.DiaryActionHandler

/**
 * Hands [payload] to the callback in [target] on the thread that runs it; [type] selects how.
 */
class CallbackRunnable(@JvmField val target: Any?, @JvmField val type: Int, @JvmField val payload: Any?) : Runnable {

    override fun run() {
        when (type) {
            // A cloud sign-in that ended without an answer: its pending callback, if any, gets
            // the error.
            23 -> (target as DiaryActionHandler?)?.onLoginError(payload as Exception)
            else -> throw IllegalArgumentException("Unknown callback type $type")
        }
    }
}
