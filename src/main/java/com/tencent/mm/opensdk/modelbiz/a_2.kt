package com.tencent.mm.opensdk.modelbiz

import android.content.res.Resources
import android.util.Log
import java.util.Calendar

/**
 * Shared snippets of the app (log lines, string joins, dp offsets, calendar truncation) that the
 * build had merged into one holder. Nothing here concerns WeChat.
 */
object a_2 {

    /** Logs "[thread][sep][message]" at info level under [tag]. */
    @JvmStatic
    fun s(thread: String?, separator: String?, message: Any?, tag: String) {
        Log.i(tag, "$thread$separator$message")
    }

    /** Logs "[thread][sep][message]" at debug level under [tag]. */
    @JvmStatic
    fun v(thread: String?, separator: String?, message: Any?, tag: String) {
        Log.d(tag, "$thread$separator$message")
    }

    /** Logs [label] followed by [value] at debug level under [tag]. */
    @JvmStatic
    fun o(value: Int, label: String, tag: String) {
        Log.d(tag, label + value)
    }

    /** Logs [prefix] followed by [message] at error level under [tag]. */
    @JvmStatic
    fun r(prefix: String, message: String?, tag: String) {
        Log.e(tag, prefix + message)
    }

    /** Logs [prefix] followed by [value] at warning level under [tag]. */
    @JvmStatic
    fun u(value: Int, prefix: String, tag: String) {
        Log.w(tag, prefix + value)
    }

    /** [prefix] followed by [value], e.g. ("diary_save_", 1700000000000) -> "diary_save_1700000000000". */
    @JvmStatic
    fun j(value: Long, prefix: String): String = prefix + value

    /** [prefix] followed by [value]. */
    @JvmStatic
    fun k(prefix: String, value: Int): String = prefix + value

    /** [text], [separator] and [value] joined, e.g. (2, "name", "-") -> "name-2". */
    @JvmStatic
    fun i(value: Int, text: String?, separator: String): String = text + separator + value

    /** Appends [separator] and [value] to [builder] and returns the whole text. */
    @JvmStatic
    fun m(builder: StringBuilder, separator: String, value: Any?): String =
        builder.append(separator).append(value).toString()

    /** [text] built in a StringBuilder of [capacity]. */
    @JvmStatic
    fun h(capacity: Int, text: String): String = StringBuilder(capacity).append(text).toString()

    /** [text] from [start] with its last [dropLast] characters removed. */
    @JvmStatic
    fun g(dropLast: Int, start: Int, text: String): String = text.substring(start, text.length - dropLast)

    /** [px] less [dp] density-independent pixels. */
    @JvmStatic
    fun b(dp: Int, px: Int): Int = px - dpToPx(dp)

    /** (from - to) * fraction + base: the step of an interpolation between two values. */
    @JvmStatic
    fun a(from: Float, to: Float, fraction: Float, base: Float): Float = (from - to) * fraction + base

    /** Sets two calendar fields and returns the calendar's time in milliseconds. */
    @JvmStatic
    fun d(calendar: Calendar, field1: Int, value1: Int, field2: Int, value2: Int): Long {
        calendar.set(field1, value1)
        calendar.set(field2, value2)
        return calendar.timeInMillis
    }

    private fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
