package app.diary.importer

import android.util.Log

/**
 * The log lines CommonUtils writes when a typeface can't be made: the message is appended to the
 * builder that holds the context, and the parts of a line are joined, the last part being the tag.
 */
object ImportLogger {
    /** Appends [message] ("null" when there is none) to [builder] and gives the whole text. */
    @JvmStatic
    fun appendContent(builder: StringBuilder, message: String?, name: String): String =
        builder.append(message).toString()

    /** Joins all parts but the last into one line and logs it under the last part as tag. */
    @JvmStatic
    fun writeLog(vararg parts: String?) {
        if (parts.isEmpty()) return
        val tag = parts.last() ?: "CommonUtils"
        Log.w(tag, parts.dropLast(1).joinToString("") { it.toString() })
    }
}
