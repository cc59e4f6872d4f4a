/*
 * Helpers keeps no state of its own; each function takes its inputs, builds or looks up a single
 * result, and returns it or hands it to Android logging, resources, preferences or a view. The
 * string helpers join their parts in argument order, and the hash helpers add a seed to a hash
 * code and multiply in wrapping Int arithmetic. The name helpers turn small integer codes into
 * fixed labels, and requireValid rejects zero codes before a caller uses them.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.widget.TextView
import app.lock.callbacks.SecurityQuestion
import java.io.IOException
import java.util.Locale
import java.util.UUID
import per.goweii.layer.dialog.DialogLayer

/** Small string, hash, log and view helpers the callers reach as Helpers.x. */
object Helpers {

/**
 * The result is (hash of value + seed) * multiplier; for example 0.0 hashes to 0, so seed 7 and
 * multiplier 31 give 217.
 */
@JvmStatic
fun hashDouble(
    value: Double,
    seed: Int,
    multiplier: Int,
): Int = (value.hashCode() + seed) * multiplier

/**
 * Here seed comes first and value last; 5L hashes to 5, so seed 1 and multiplier 31 give 186.
 */
@JvmStatic
fun hashLong(
    seed: Int,
    multiplier: Int,
    value: Long,
): Int = (value.hashCode() + seed) * multiplier

/**
 * The list hash depends on the elements and their order, so lists with equal elements in the same
 * order give the same result.
 */
@JvmStatic
fun hashList(
    value: ArrayList<*>,
    seed: Int,
    multiplier: Int,
): Int = (value.hashCode() + seed) * multiplier

/**
 * A null argument is joined as the text "null", so ("a", null, "c") gives "anullc".
 */
@JvmStatic
fun concatThree(
    a: String?,
    b: String?,
    c: String?,
): String = a + b + c

fun concatFive(
    a: String,
    b: String,
    c: String,
    d: String,
    e: String,
): String = a + b + c + d + e

/**
 * The caller's builder is changed in place and nothing is returned.
 */
fun appendFour(
    builder: StringBuilder,
    a: String,
    b: String,
    c: String,
    d: String,
) {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    builder.append(d)
}

@JvmStatic
fun randomUuid(
    message: String,
): String = UUID.randomUUID().toString()

/**
 * For example, amount 2, votes 3, delegatePreference 10 and epochBonus 2 give (10 - 6) / 2 = 2.0;
 * an epochBonus of zero yields Infinity or NaN rather than throwing.
 */
fun solveForFactor(
    amount: Float,
    votes: Float,
    delegatePreference: Float,
    epochBonus: Float,
): Float = (delegatePreference - amount * votes) / epochBonus

fun toLowerWithLocale(
    locale: Locale,
    localeMessage: String,
    text: String,
    locale1: Locale,
    resultMessage: String,
): String = text.lowercase(locale1)

/**
 * Returns the builder itself, so the caller can keep appending; (42, "[", "]") holds "[42]".
 */
fun buildLongString(
    value: Long,
    prefix: String,
    suffix: String,
) = StringBuilder(prefix).append(value).append(suffix)

fun appendListAndString(
    builder: StringBuilder,
    list: List<*>,
    suffix: String,
): String {
    // The list is appended through its toString, such as "[1, 2]".
    builder.append(list)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The index is the sum of the three ints; 1 + 2 + 0 on "abcd" gives 'd', and a sum outside the
 * text throws IndexOutOfBoundsException.
 */
fun lookupChar(
    verificationInfo: Int,
    issuer: Int,
    damage: Int,
    reportId: CharSequence,
): Char = reportId[verificationInfo + issuer + damage]

fun setFormattedText(
    args: Array<out Any?>,
    count: Int,
    format: String,
    textView: TextView,
) {
    // copyOf(count) cuts args to count entries or pads them with nulls, which %s prints as "null".
    textView.text = String.format(format, *args.copyOf(count))
}

fun findDialogView(
    dialogLayer: DialogLayer,
    tag: String,
): View = dialogLayer.R_4().f()

/**
 * The cast selects the append(Object) overload, which appends the builder's current text.
 */
fun concatWithBuilder(
    prefix: String,
    builder: StringBuilder,
): String = StringBuilder(prefix).append(builder as Any).toString()

fun appendErrorMessage(
    e: IOException,
    builder: StringBuilder,
): String {
    // A null message is appended as "null".
    builder.append(e.message)
    return builder.toString()
}

fun concatAll(
    a: String,
    b: String,
    c: String,
): String = StringBuilder(a).append(b).append(c).toString()

fun newBuilderWith(value: String): StringBuilder = StringBuilder().append(value)

fun concatTwo(
    a: String,
    b: String,
): StringBuilder = StringBuilder().append(a).append(b)

/**
 * Codes are checked in order, and the first zero throws, so the later codes are not looked at.
 */
fun requireValid(
    validationInfo: Int,
    id: Int,
    deviceInfo: Int,
    damage: Int,
    verificationInfo: Int,
) {
    validate(validationInfo)
    validate(id)
    validate(deviceInfo)
    validate(damage)
    validate(verificationInfo)
}

/** Enum codes start at 1 (see stageName); 0 stands for a null enum value. */
private fun validate(code: Int) {
    if (code == 0) throw NullPointerException()
}

/**
 * Any code outside 1..6, zero included, returns the text "null", not a null reference.
 */
fun stageName(damage: Int): String =
    when (damage) {
        1 -> "INITIALIZE"
        2 -> "RESOURCE_CACHE"
        3 -> "DATA_CACHE"
        4 -> "SOURCE"
        5 -> "ENCODE"
        6 -> "FINISHED"
        else -> "null"
    }

fun statusName(issuer: Int): String =
    when (issuer) {
        1 -> "INITIALIZING"
        2 -> "IDLING"
        3 -> "DISABLED"
        4 -> "ENABLED"
        5 -> "ERROR_ENCODER"
        6 -> "ERROR_SOURCE"
        else -> "null"
    }

fun playerStateName(damage: Int): String =
    when (damage) {
        1 -> "NOT_INITIALIZED"
        2 -> "INITIALIZING"
        3 -> "PENDING_RELEASE"
        4 -> "READY"
        5 -> "RELEASED"
        else -> "null"
    }

fun tokenTypeName(issuer: Int): String =
    when (issuer) {
        1 -> "NONE"
        2 -> "STRING"
        3 -> "NAME"
        4 -> "LITERAL"
        5 -> "REAL"
        6 -> "INTEGER"
        7 -> "START_ARRAY"
        8 -> "END_ARRAY"
        9 -> "START_PROC"
        10 -> "END_PROC"
        11 -> "START_DICT"
        12 -> "END_DICT"
        13 -> "CHARSTRING"
        else -> "null"
    }

/**
 * Instead of returning null, this throws a NullPointerException carrying message.
 */
fun requireLayerView(dialogLayer: DialogLayer, message: String): View =
    dialogLayer.R_4().f() ?: throw NullPointerException(message)

/** The exception for a collection that should have been empty, naming its next element. */
fun unexpectedElement(iterator: Iterator<*>): IllegalStateException =
    IllegalStateException("Unexpected element: " + iterator.next())

/** a * b + c + d, as the 32-bit limb arithmetic uses it. */
fun mulAdd(a: Long, b: Long, c: Long, d: Long): Long = a * b + c + d

fun concat(a: String, b: String): String = a + b

/**
 * A null value is joined as "null".
 */
fun append(prefix: String, value: Any?): String = prefix + value

fun trim(text: String): String = text.trim()

/**
 * Uses equals, so two nulls count as equal.
 */
fun sameValue(a: Any?, b: Any?): Boolean = a == b

/**
 * A null value hashes to 0, so the result is then seed * multiplier.
 */
fun combineHash(seed: Int, multiplier: Int, value: Any?): Int = (seed + value.hashCode()) * multiplier

/**
 * The added 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, which
 * truncates to 26. The density comes from the system resources, not from any context.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun createGradientDrawable(color: Int): GradientDrawable = GradientDrawable().apply { setColor(color) }

/**
 * The file name is packageName followed by suffix, so "notes" and "_settings" open
 * "notes_settings".
 */
fun sharedPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
    context.getSharedPreferences(packageName + suffix, mode)

/** Two or more questions with distinct indexes and non-blank answers. */
fun isValidList(list: List<SecurityQuestion>): Boolean =
    list.size >= 2 && list.map { it.index }.distinct().size == list.size && list.all { it.answer.isNotBlank() }

fun log(thread: String, separator: String, content: String, suffix: String, tag: String) {
    // Logged at error level, with the parts joined and no spaces added.
    Log.e(tag, thread + separator + content + suffix)
}

fun logLine(thread: String, message: String, tag: String) {
    Log.i(tag, thread + message)
}

/**
 * The throwable is passed to Log.e, so its stack trace is logged with the message.
 */
fun logError(e: Throwable, tag: String, message: String) {
    Log.e(tag, message, e)
}
}
