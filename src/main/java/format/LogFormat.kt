package format

/** Pieces of the app's log lines ("<thread>:<message>"). */
object LogFormat {
    /** The prefix of a log line about [message]: the name of the thread that logs it. */
    @JvmStatic
    fun prefix(@Suppress("UNUSED_PARAMETER") message: String, @Suppress("UNUSED_PARAMETER") name: String): String =
        Thread.currentThread().name

    /** [head] followed by [text]; [name] names the value for messages and is not part of the result. */
    @JvmStatic
    fun concat(head: String, text: String, @Suppress("UNUSED_PARAMETER") name: String): String = head + text
}
