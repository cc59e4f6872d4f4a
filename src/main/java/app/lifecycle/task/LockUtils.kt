/*
 * Stores and reads app-lock settings through a preference store that is created on first use, and
 * also holds unrelated helpers for locale switching, splitting file paths, escaping bytes,
 * building a Room database, converting dates, styling a pair of date buttons and checking
 * rounded-rect corners. Every settings read or write calls ensurePrefsStore first, so any method
 * can be the first one called. loadLockState collects the stored flags, passwords and primary type
 * into a LockScreenConfig, whose getAvailableLockTypes result drives getEnabledLockTypes,
 * getCurrentLockType and isLockAvailable. The master OPEN_LOCK flag is separate from the per-type
 * flags: savePatternPassword turns it on, and disableLockType turns it off once no type remains
 * enabled.
 */
package app.lifecycle.task

import app.common2.PrefsStore
import app.dispatch4.AppUtils
import app.lock.callbacks.LockScreenConfig
import app.lock.callbacks.SecurityQuestion
import app.util.Helpers
import com.lp.diary.time.lock.feature.backup.EndpointClickListener
import com.lp.diary.time.lock.feature.dialog.ColorPalette
import com.lp.diary.time.lock.feature.lock.LockType
import com.elretra.biometriclibrary.util.BiometricPromptUtil
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat
import layout.PreferenceFactory
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.datastore.preferences.protobuf.ByteString
import java.io.File
import java.lang.reflect.Method
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

abstract class LockUtils {

    companion object {

        /**
         * Volatile makes a write from one thread visible to readers on other threads, and JvmField
         * exposes it to Java as a plain static field with no getter.
         */
        @Volatile
        @JvmField
        var sharedState: Any? = null

        @Volatile
        @JvmField
        var firstText: String? = null

        @Volatile
        @JvmField
        var secondText: String? = null

        /**
         * Unlike the three fields above it, this one is not volatile, so other threads get no
         * visibility guarantee for writes to it.
         */
        @JvmField
        var cachedMethod: Method? = null

        // Creates the shared preference store on first use
        private fun ensurePrefsStore() {
            // Only the first call builds the store. prefs is assigned before instance, so once
            // instance is non-null, prefs has already been set.
            if (PrefsStore.instance == null) {
                val context = AppUtils.appInstance
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.create(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences"
                )
                PrefsStore.instance = store
            }
        }

        /**
         * Returns true only when the master flag is on and gesture or numeric is enabled, or
         * biometric is enabled and the device reports it usable. For example, if only BIOMETRIC is
         * enabled on a device where the check fails, the result is false even though the lock flag
         * is on.
         */
        fun isLockAvailable(context: Activity): Boolean {
            if (!isLockEnabled()) {
                return false
            }
            val enabledLockTypes = getEnabledLockTypes()
            if (enabledLockTypes.contains(LockType.GESTURE) ||
                enabledLockTypes.contains(LockType.NUMERIC) ||
                (enabledLockTypes.contains(LockType.BIOMETRIC) && BiometricPromptUtil(context).isAvailable(false))
            ) {
                return true
            }
            return false
        }

        /**
         * Clears only the master flag. The per-type flags and the stored passwords stay as they
         * are.
         */
        fun disableLock() {
            ensurePrefsStore()
            PrefsStore.putBoolean("OPEN_LOCK", false)
        }

        fun enableLock() {
            ensurePrefsStore()
            PrefsStore.putBoolean("OPEN_LOCK", true)
        }

        /**
         * Picks the enabled type whose value equals the stored primary string, else BIOMETRIC if
         * it is enabled, else the first enabled type. For example, with [NUMERIC, BIOMETRIC]
         * enabled and no matching primary, the result is BIOMETRIC. With no types enabled, the
         * result is null.
         */
        fun getCurrentLockType(): LockType? {
            val state = loadLockState()
            val types = state.getAvailableLockTypes()
            return types.firstOrNull { it.value == state.primaryType }
                ?: types.firstOrNull { it == LockType.BIOMETRIC }
                ?: types.firstOrNull()
        }

        fun getEnabledLockTypes(): List<LockType> {
            return loadLockState().getAvailableLockTypes()
        }

        fun isBiometricLockEnabled(): Boolean {
            ensurePrefsStore()
            return PrefsStore.getBoolean("OPEN_BIOMETRIC_LOCK", false)
        }

        fun disableBiometricLock() {
            ensurePrefsStore()
            PrefsStore.putBoolean("OPEN_BIOMETRIC_LOCK", false)
        }

        /**
         * Reads false when the flag has never been written, so a fresh install starts unlocked.
         */
        fun isLockEnabled(): Boolean {
            ensurePrefsStore()
            return PrefsStore.getBoolean("OPEN_LOCK", false)
        }

        /**
         * Changes nothing unless the language or the country differs from the current locale. For
         * an Application, the wrapper's private mBase field is replaced by reflection with a
         * context built for the new configuration. Any reflection failure is swallowed, and
         * updateConfiguration still runs afterwards.
         */
        fun setAppLocale(context: ContextWrapper, locale: Locale) {
            val resources = context.getResources()
            val configuration = resources.configuration
            val currentLocale = configuration.locale
            if (!Helpers.sameValue(locale.language, currentLocale.language) || !Helpers.sameValue(locale.country, currentLocale.country)) {
                val displayMetrics = resources.displayMetrics
                configuration.setLocale(locale)
                if (context is Application) {
                    val localizedContext = context.createConfigurationContext(configuration)
                    try {
                        val mBaseField = ContextWrapper::class.java.getDeclaredField("mBase")
                        mBaseField.isAccessible = true
                        mBaseField.set(context, localizedContext)
                    } catch (e: Exception) {
                        // Ignore
                    }
                }
                resources.updateConfiguration(configuration, displayMetrics)
            }
        }

        fun tintDrawable(drawable: Drawable, color: Int) {
            drawable.setTint(color)
        }

        /**
         * Passing the text length as both start and end places the caret after the last character
         * without selecting anything.
         */
        fun moveCursorToEnd(editText: EditText) {
            editText.setSelection(editText.length(), editText.length())
            editText.requestFocus()
        }


        /**
         * Splits a path into its root prefix and its remaining name parts. For example, "/a/b" on
         * Unix gives root "/" and [a, b], and a relative "a/b" gives an empty-path root. A
         * trailing separator, as in "/a/", yields a final empty-named File because split keeps the
         * trailing empty part.
         */
        fun splitPathParts(path: File): Pair<File, List<File>> {
            val fullPath = path.path
            val rootLength = getRootLength(fullPath)
            val prefix = fullPath.substring(0, rootLength)
            val rest = fullPath.substring(rootLength)
            val components = if (rest.isEmpty()) {
                emptyList()
            } else {
                val parts = rest.split(File.separatorChar)
                val arrayList = ArrayList<File>(parts.size)
                for (name in parts) {
                    arrayList.add(File(name))
                }
                arrayList
            }
            return Pair(File(prefix), components)
        }

        // Length of the root prefix: drive, UNC share or leading separator
        fun getRootLength(path: String): Int {
            var index = path.indexOf(File.separatorChar, 0)
            if (index != 0) {
                if (index > 0 && path[index - 1] == ':') {
                    index++
                } else if (index == -1 && path.contains(':')) {
                    index = path.length
                } else {
                    index = 0
                }
            } else if (path.length > 1 && path[1] == File.separatorChar) {
                val serverEnd = path.indexOf(File.separatorChar, 2)
                if (serverEnd >= 0) {
                    val shareEnd = path.indexOf(File.separatorChar, serverEnd + 1)
                    index = if (shareEnd >= 0) {
                        shareEnd + 1
                    } else {
                        path.length
                    }
                } else {
                    index = 1
                }
            } else {
                index = 1
            }
            return index
        }




        /**
         * Builds a C-style escaped string with one or more output characters per byte. Bytes that
         * have no named escape and are not printable ASCII become a backslash followed by three
         * octal digits.
         */
        fun escapeBytes(input: ByteString): String {
            val builder = StringBuilder(input.size())
            for (i in 0 until input.size()) {
                when (val b = input.byteAt(i)) {
                    '\r'.code.toByte() -> builder.append("\\r")  // Carriage return
                    '\n'.code.toByte() -> builder.append("\\n")  // Newline
                    '\t'.code.toByte() -> builder.append("\\t")  // Tab
                    0x0b.toByte() -> builder.append("\\v")  // Vertical tab
                    0x0c.toByte() -> builder.append("\\f")  // Form feed
                    0x07.toByte() -> builder.append("\\a")  // Alarm
                    0x08.toByte() -> builder.append("\\b")  // Backspace
                    '\''.code.toByte() -> builder.append("\\\'")  // Single quote
                    '\"'.code.toByte() -> builder.append("\\\"")  // Double quote
                    '\\'.code.toByte() -> builder.append("\\\\")  // Backslash
                    else -> {
                        // Kotlin bytes are signed, so values 0x80 to 0xFF are negative here. They
                        // fail this test and take the octal branch.
                        if (b >= 0x20 && b <= 0x7e) {
                            // Append printable characters as-is
                            builder.append(b.toInt().toChar())
                        } else {
                            // Convert non-printable characters to octal escape sequences
                            builder.append('\\')
                            // A byte has 8 bits, split as 2+3+3, so the top digit is masked to 2
                            // bits. For example, byte 0xFF (value -1) gives digits 3, 7, 7, so the
                            // output is "\377". The masks also drop the sign-extension bits that
                            // toInt adds to negative bytes.
                            builder.append((((b.toInt() ushr 6) and 0x03) + '0'.code).toChar())
                            builder.append((((b.toInt() ushr 3) and 0x07) + '0'.code).toChar())
                            builder.append(((b.toInt() and 0x07) + '0'.code).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }



        fun buildDatabase(context: Context, type: Class<*>, name: String): androidx.room.RoomDatabase.Builder<*> {
            // isBlank also rejects names made only of whitespace, and the failure is thrown as an
            // IllegalArgumentException.
            require(!name.isBlank()) { "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder" }
            return androidx.room.Room.databaseBuilder(context, type as Class<androidx.room.RoomDatabase>, name)
        }




        /**
         * The same instant can fall on different dates in different zones. For example, epoch 0 is
         * 1970-01-01 in UTC but 1969-12-31 in America/New_York.
         */
        fun epochMillisToDate(zoneId: ZoneId, epochMillis: Long): LocalDate {
            return Instant.ofEpochMilli(epochMillis)
                .atZone(zoneId)
                .toLocalDate()
        }

        /**
         * Adds one date button to the row, sized to share the row's width equally with its
         * neighbours, and returns it. The listener receives the ref holder itself rather than its
         * current value, so a function stored in dateRef.element after this call is still
         * reachable from the click handler.
         */
        fun addDateButton(
            context: Context,
            row: LinearLayout,
            dateRef: Ref.ObjectRef<((Boolean) -> Unit)?>,
            overrideEnd: Boolean,
        ): AppCompatButton {
            val button = AppCompatButton(context).apply {
                isAllCaps = false
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                minimumHeight = 56.dpToPx()
                // minimumHeight is the View floor and minHeight is the TextView floor. Setting
                // both keeps the button at least 56dp tall.
                minHeight = 56.dpToPx()
                minimumWidth = 0
                minWidth = 0
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                typeface = Typeface.DEFAULT
                // Clearing the AppCompat tint keeps the background that styleDateButton assigns
                // from being recoloured.
                supportBackgroundTintList = null
                setPadding(
                    10.dpToPx(),
                    8.dpToPx(),
                    10.dpToPx(),
                    8.dpToPx(),
                )
                setOnClickListener(EndpointClickListener(dateRef, overrideEnd))
            }

            row.addView(
                button,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (overrideEnd) {
                        marginEnd = 7.dpToPx()
                    }
                },
            )

            return button
        }

        fun updateDateButtons(
            floating: AppCompatButton,
            text: String,
            start: Ref.ObjectRef<LocalDate>,
            boolean: Ref.BooleanRef,
            button: AppCompatButton,
            endTitle: String,
            end: Ref.ObjectRef<LocalDate>,
            date: DateTimeFormatter,
            palette: ColorPalette
        ) {
            // BooleanRef true means the start button is the selected one. The end button always
            // gets the opposite state, so exactly one of the pair looks selected.
            val startSelected = boolean.element
            styleDateButton(
                dateFormatter = date,
                p = palette,
                button = floating,
                title = text,
                date = start.element,
                selected = startSelected,
            )

            val endSelected = !startSelected
            styleDateButton(
                dateFormatter = date,
                p = palette,
                button = button,
                title = endTitle,
                date = end.element,
                selected = endSelected,
            )
        }

        /**
         * Draws a two-line label: the title in the button's text colour, then the formatted date
         * in larger bold text. The background is a rounded fill wrapped in a ripple, and its
         * colours depend on whether the button is selected.
         */
        fun styleDateButton(
            dateFormatter: DateTimeFormatter,
            p: ColorPalette,
            button: AppCompatButton,
            title: String,
            date: LocalDate,
            selected: Boolean,
        ) {
            val dateText = dateFormatter.format(date)
            button.isSelected = selected
            button.setTextColor(
                if (selected) p.primaryInk else p.secondaryText,
            )

            val label = "$title\n$dateText"
            val spannable = SpannableString(label)
            // The +1 skips the newline, so every span covers only the date line. For example,
            // title "From" gives a dateStart of 5.
            val dateStart = title.length + 1

            // AbsoluteSizeSpan with a single int argument takes pixels, which is why the 15dp size
            // is converted first.
            spannable.setSpan(
                AbsoluteSizeSpan(15.dpToPx()),
                dateStart,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                dateStart,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannable.setSpan(
                ForegroundColorSpan(
                    if (selected) p.primaryInk else p.text,
                ),
                dateStart,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )

            button.setText(spannable)
            val drawable = GradientDrawable().apply {
                cornerRadius = 13.dpToPxFloat()
                setColor(
                    if (selected) p.primaryFill else p.neutralFill,
                )
            }
            button.background = RippleDrawable(
                ColorStateList.valueOf(p.neutralFill),
                drawable,
                null,
            )
        }

        /**
         * Returns true only when all eight radius components equal the top-left x value, meaning
         * every corner has the same circular radius. For example, four 8×8 corners give true,
         * while a top-left corner of 8×4 gives false.
         */
        fun isUniformRect(rect: androidx.compose.ui.geometry.RoundRect): Boolean {
            val topLeft = rect.topLeftCornerRadius
            return topLeft.x == topLeft.y &&
                    topLeft.x == rect.topRightCornerRadius.x &&
                    topLeft.x == rect.topRightCornerRadius.y &&
                    topLeft.x == rect.bottomLeftCornerRadius.x &&
                    topLeft.x == rect.bottomLeftCornerRadius.y &&
                    topLeft.x == rect.bottomRightCornerRadius.x &&
                    topLeft.x == rect.bottomRightCornerRadius.y
        }


        /**
         * Does nothing if the given type is not currently enabled, so the stored primary always
         * names a type that was enabled when it was written.
         */
        fun savePrimaryLockType(type: LockType) {
            val enabledLockTypes = getEnabledLockTypes()
            if (enabledLockTypes.contains(type)) {
                ensurePrefsStore()
                PrefsStore.putString("PRIMARY_LOCK_TYPE", type.value)
            }
        }

        /**
         * The current type is read and saved as primary before the pattern flag changes, which
         * keeps the existing preference rather than letting the new write decide it. The pattern
         * [0, 4, 8] is stored as "0-4-8". The master lock is turned on last.
         */
        fun savePatternPassword(hitIndexList: List<Int?>) {
            val type = getCurrentLockType()
            if (type != null) {
                savePrimaryLockType(type)
            }
            val password = hitIndexList.joinToString("-") { it.toString() }
            ensurePrefsStore()
            PrefsStore.putString("PATTERN_PASSWORD", password)
            ensurePrefsStore()
            PrefsStore.putBoolean("OPEN_PATTERN_LOCK", true)
            LockUtils.enableLock()
        }

        /**
         * After the chosen type is cleared, the state is reloaded. If nothing remains enabled, the
         * master flag is cleared too, so isLockAvailable then returns false.
         */
        fun disableLockType(type: LockType) {
            when (type) {
                LockType.BIOMETRIC -> LockUtils.disableBiometricLock()
                LockType.NUMERIC -> {
                    ensurePrefsStore()
                    PrefsStore.putBoolean("OPEN_NUMERIC_LOCK", false)
                }
                LockType.GESTURE -> {
                    ensurePrefsStore()
                    PrefsStore.putBoolean("OPEN_PATTERN_LOCK", false)
                }
            }
            if(getEnabledLockTypes().isEmpty()) { LockUtils.disableLock() }
        }

        @JvmStatic
        fun loadLockState(): LockScreenConfig {
            val patternPassword = loadPatternPassword()
            val isBiometricEnabled = isBiometricLockEnabled()
            ensurePrefsStore()
            // The pattern flag defaults to true when it has never been written, unlike the
            // biometric and numeric flags, which default to false.
            val isPatternEnabled = PrefsStore.getBoolean("OPEN_PATTERN_LOCK", true)
            val numericPassword = loadNumericPassword()
            ensurePrefsStore()
            val isNumericEnabled = PrefsStore.getBoolean("OPEN_NUMERIC_LOCK", false)
            ensurePrefsStore()
            val primaryType = PrefsStore.getString("PRIMARY_LOCK_TYPE")
            return LockScreenConfig(
                patternPassword = patternPassword,
                biometricEnabled = isBiometricEnabled,
                patternEnabled = isPatternEnabled,
                numericPassword = numericPassword,
                numericEnabled = isNumericEnabled,
                primaryType = primaryType
            )
        }

        @JvmStatic
        fun loadNumericPassword(): String? {
            ensurePrefsStore()
            return PrefsStore.getString("NUMERIC_PASSWORD")
        }

        /**
         * Reverses the format written by savePatternPassword, so "0-4-8" becomes [0, 4, 8]. A
         * missing or empty value returns null. Each part must parse as an Int, because toInt
         * throws NumberFormatException otherwise and nothing here catches it.
         */
        fun loadPatternPassword(): ArrayList<Int?>? {
            ensurePrefsStore()
            val password = PrefsStore.getString("PATTERN_PASSWORD")
            if (!password.isNullOrEmpty()) {
                val hits = password.split("-")
                val result = ArrayList<Int?>()
                for (hit in hits) {
                    result.add(hit.toInt())
                }
                return result
            }
            return null
        }


        /**
         * Takes the first question from whichever source loadSecurityQuestions used, and returns
         * null only when that list is empty.
         */
        fun loadUserQuestionAnswer(): Pair<Int?, String>? {
            return loadSecurityQuestions()
                .firstOrNull()
                ?.let { Pair(it.index, it.answer) }
        }

        /**
         * The JSON array is used only if it has exactly two objects, each with an int index and a
         * string answer, and Helpers.isValidList accepts the result. Those entries are marked
         * isUserChoice false. Any parse error or failed check falls through to the single stored
         * question instead.
         */
        fun loadSecurityQuestions(): List<SecurityQuestion> {
            ensurePrefsStore()
            val questions = PrefsStore.getString("SECURITY_QUESTIONS")
            if (!questions.isNullOrEmpty()) {
                try {
                    val jsonArray = JSONArray(questions)
                    if (jsonArray.length() == 2) {
                        val list = (0..1).map { i ->
                            val jsonObj: JSONObject = jsonArray.getJSONObject(i)
                            SecurityQuestion(
                                index = jsonObj.getInt("index"),
                                answer = jsonObj.getString("answer"),
                                isUserChoice = false
                            )
                        }

                        if (Helpers.isValidList(list)) {
                            return list
                        }
                    }
                } catch (e: Exception) {
                    // Malformed data falls back to the single chosen question
                }
            }

            ensurePrefsStore()
            // Expects the form index-answer, split at the first '-'. For example, "3-a-b" gives
            // index 3 and answer "a-b". A missing '-' or a non-numeric index produces an empty
            // list.
            val singleChoise = PrefsStore.getString("USER_CHOOSE_QUESTION_AND_ANSWER") ?: ""
            val finalQuestion = if (singleChoise.isNotEmpty()) {
                try {
                    singleChoise.indexOf('-').let {
                        if (it >= 0) {
                            val index = singleChoise.substring(0, it).toInt()
                            val answer = singleChoise.substring(it + 1)
                            Pair(index, answer)
                        } else {
                            null
                        }
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            val singleQuestionList = finalQuestion?.let {
                listOf(
                    SecurityQuestion(index = it.first, answer = it.second, isUserChoice = true),
                )
            }.orEmpty()

            return singleQuestionList
        }

    }


    /**
     * Subclasses must supply both abstract members. The companion helpers above are static and
     * work without any instance.
     */
    abstract fun setLockOpen(open: Boolean)

    abstract fun getMotionBounds(layout: MotionLayout, rect: RectF): RectF?
}
