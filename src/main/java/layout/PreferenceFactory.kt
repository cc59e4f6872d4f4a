package layout

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log

/**
 * Small shared steps of the app under one name: opening the default preferences file, starting
 * a screen with extras, tagged log lines, message and file-name joins, dp sizes, plain colour
 * drawables and the multiply-add step of the 192-bit squaring code.
 */
object PreferenceFactory {

    // ---- Preferences: the file named packageName + suffix, e.g. "<package>_preferences". ----

    @JvmStatic
    fun create(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        context.getSharedPreferences(packageName + suffix, mode)

    @JvmStatic
    fun open(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        create(mode, context, packageName, suffix)

    @JvmStatic
    fun openPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        create(mode, context, packageName, suffix)

    @JvmStatic
    fun getSharedPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        create(mode, context, packageName, suffix)

    @JvmStatic
    fun getPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        create(mode, context, packageName, suffix)

    @JvmStatic
    fun createPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        create(mode, context, packageName, suffix)

    // ---- Starting a screen: Intent(context, activityClass).putExtras(extras). ----

    /** [intentExpression] names the Kotlin form the call stands for; it is not evaluated. */
    @JvmStatic
    fun navigate(activity: Context, activityClass: Class<*>, extras: Bundle, intentExpression: String) {
        activity.startActivity(Intent(activity, activityClass).putExtras(extras))
    }

    @JvmStatic
    fun startActivity(activity: Context, activityClass: Class<*>, extras: Bundle, intentExpression: String) =
        navigate(activity, activityClass, extras, intentExpression)

    @JvmStatic
    fun startActivityWithExtras(activity: Context, activityClass: Class<*>, extras: Bundle, intentExpression: String) =
        navigate(activity, activityClass, extras, intentExpression)

    // ---- Log lines: "<thread><message>" under tag. ----

    @JvmStatic
    fun log(thread: String?, message: String?, tag: String) {
        Log.i(tag, thread + message)
    }

    @JvmStatic
    fun logWithThreadName(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logOnThread(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logLine(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logWithTag(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logWithThread(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logPair(thread: String?, message: String?, tag: String) = log(thread, message, tag)

    @JvmStatic
    fun logTagged(message: String?, tag: String) {
        Log.i(tag, message.toString())
    }

    @JvmStatic
    fun logDebug(thread: String?, message: String?, tag: String) {
        Log.d(tag, thread + message)
    }

    @JvmStatic
    fun logVerbose(thread: String?, message: String?, tag: String) {
        Log.v(tag, thread + message)
    }

    @JvmStatic
    fun v(thread: String?, message: String?, tag: String) {
        Log.v(tag, thread + message)
    }

    /** Logs "<thread><separator><message>" at warning level under [tag]. */
    @JvmStatic
    fun w(thread: String?, separator: String?, message: Any?, tag: String) {
        Log.w(tag, "$thread$separator$message")
    }

    /** Logs "<thread><separator><message><suffix>" at error level under [tag]. */
    @JvmStatic
    fun logError(thread: String?, separator: String?, message: String?, suffix: String?, tag: String) {
        Log.e(tag, "$thread$separator$message$suffix")
    }

    @JvmStatic
    fun logDetailed(thread: String?, separator: String?, message: String?, suffix: String?, tag: String) =
        logError(thread, separator, message, suffix, tag)

    // ---- Message texts: prefix followed by the value; [name] is the value's variable name. ----

    @JvmStatic
    fun buildMessage(prefix: String, value: Any?, name: String): String = prefix + value

    @JvmStatic
    fun buildErrorMessage(prefix: String, value: Any?, name: String): String = prefix + value

    @JvmStatic
    fun joinMessage(prefix: String, value: Any?, name: String): String = prefix + value

    @JvmStatic
    fun formatLine(prefix: String, value: Any?, name: String): String = prefix + value

    /** The name of an encoder state, for error messages. */
    @JvmStatic
    fun stateName(state: Any?): String = state.toString()

    @JvmStatic
    fun stateToString(state: Any?): String = stateName(state)

    /** The current thread's name, used as the head of a log line about [value] (named [name]). */
    @JvmStatic
    fun tagFor(value: Any?, name: String): String = Thread.currentThread().name

    /** The exception for a value of a type that cannot be compared here. */
    @JvmStatic
    fun typeError(value: Any?): ClassCastException =
        ClassCastException((value?.javaClass?.name ?: "null") + " cannot be compared")

    // ---- toString tails: append the last value and the closing text. ----

    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()

    @JvmStatic
    fun appendTo(builder: StringBuilder, value: Any?, suffix: String): String = appendAndClose(builder, value, suffix)

    @JvmStatic
    fun appendLong(builder: StringBuilder, value: Long, suffix: String): String =
        builder.append(value).append(suffix).toString()

    // ---- Names and paths. ----

    /** [base] and [extension] joined with a dot. */
    @JvmStatic
    fun joinFileName(base: String, extension: String): String = "$base.$extension"

    /** [prefix] followed by [name]. */
    @JvmStatic
    fun concat(prefix: String?, name: String): String = prefix + name

    /** [folder] (which ends with "/") followed by [name]. */
    @JvmStatic
    fun joinPath(folder: String, name: String): String = folder + name

    /** A relative URI template resolved against [baseUrl], which ends with "/". */
    @JvmStatic
    fun resolveRelative(baseUrl: String, uriTemplate: String): String = baseUrl + uriTemplate

    // ---- Sizes and drawables. ----

    /** [dp] density-independent pixels in pixels, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** A GradientDrawable filled with [color]; callers set its shape and corners. */
    @JvmStatic
    fun createGradientDrawable(color: Int): GradientDrawable = GradientDrawable().apply { setColor(color) }

    @JvmStatic
    fun createGradient(color: Int): GradientDrawable = createGradientDrawable(color)

    @JvmStatic
    fun solidDrawable(color: Int): GradientDrawable = createGradientDrawable(color)

    @JvmStatic
    fun paintTonalSurface(color: Int): GradientDrawable = createGradientDrawable(color)

    @JvmStatic
    fun createRoundedDrawable(color: Int): GradientDrawable = createGradientDrawable(color)

    @JvmStatic
    fun createBackground(color: Int): GradientDrawable = createGradientDrawable(color)

    @JvmStatic
    fun colorDrawable(color: Int): GradientDrawable = createGradientDrawable(color)

    // ---- Arithmetic. ----

    /** x * y + carry + z on unsigned 32-bit words held in longs. */
    @JvmStatic
    fun mulAdd(x: Long, y: Long, carry: Long, z: Long): Long = x * y + carry + z
}
