package app.settings

import app.common2.PrefsStore
import app.theme.transition.ThemeTransitionManager
import app.common.util.AppContextProvider
import com.adobe.xmp.XMPException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.hjq.permissions.permission.base.IPermission
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.cloud.data.webdav.DriveType
import app.theme.ThemeColors
import com.tencent.mm.opensdk.modelbiz.a_2
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import hex.HexDigits
import androidx.compose.runtime.snapshots.Snapshot
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import okio.Buffer
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.net.IDN
import java.net.InetAddress
import java.util.Arrays
import java.util.Collections
import java.util.Locale

object AppSettingsUtils {

    /**
     * writeLogFile writes nothing while this or logFileName is empty; when set, it starts every
     * log line, ahead of the comma-separated entries.
     */
    @JvmField var logPrefix: String = ""
    @JvmField var logFileName: String = ""
    /**
     * Folder that writeLogFile creates with mkdirs if it is missing, then opens logFileName inside
     * it.
     */
    @JvmField var logDirectory: String = ""
    /**
     * Read by isWithinRefreshWindow, where only 1, 3 and 5 open a window; lock_safe_time reads and
     * writes this same field.
     */
    @JvmField var refreshLevel: Int = 0
    @JvmField var pendingFlag: Boolean = false
    @JvmField var primaryEnabled: Boolean = true
    @JvmField var secondaryEnabled: Boolean = true
    @JvmField var count: Int = 0
    @JvmField var label: String = ""
    @JvmField var flag: Boolean = false
    @JvmField var mode: Int = 0
    /**
     * Memory copy of the default text size; setDefaultTextSize updates it together with the stored
     * preference.
     */
    @JvmField var defaultTextSize: Int = 17
    @JvmField var letterSpace: Float = 0.03f
    @JvmField var lineSpace: Float = 1.4f
    @JvmField var textAlignGravity: Int = 3
    // Settings that LockTimeApplication.onCreate loads from the preferences.
    /** The lock delay level (LOCK_SAFE_TIME): the same value as refreshLevel, which the delay picker sets. */
    var lock_safe_time: Int
        get() = refreshLevel
        set(value) { refreshLevel = value }
    @JvmField var fast_edit_mode: Boolean = false
    @JvmField var recognize_date: Boolean = true
    @JvmField var showtitle_input: Boolean = true
    @JvmField var hadclickenter_byreview_screen: Boolean = false
    @JvmField var year_summary_data_year: Int = 0
    @JvmField var save_animation_mode: Int = 0
    @JvmField var save_animation_text: String = ""
    /** Opening a diary from a list starts the editor at once instead of the preview first. */
    @JvmField var openEditorDirectly: Boolean = false

    /**
     * Both sides become sets, so duplicate or repeated scopes don't matter. With no scopes passed
     * the required set is empty and the result is always true.
     */
    fun hasAllScopes(account: GoogleSignInAccount, vararg scopes: Scope): Boolean {
        val set = HashSet<Scope>()
        Collections.addAll(set, *scopes)
        val grantedScopes = HashSet(account.grantedScopes)
        return grantedScopes.containsAll(set)
    }

    fun runWithSnapshot(block: Function0<Any?>, observer: Function1<Any?, Any?>?): Any? {
        // Without an observer the block runs directly and no snapshot is taken.
        if (observer == null) return block.invoke()
        // Compose's public API: block runs in a snapshot whose reads are reported to observer.
        return Snapshot.observe(readObserver = { observer.invoke(it) }, block = block)
    }

    fun startGoogleSignIn(activity: Activity, account: GoogleSignInAccount, vararg scopes: Scope) {
        // Play services' public API builds the options from the account and scopes and starts the
        // sign-in screen for request code 9002.
        GoogleSignIn.requestPermissions(activity, 9002, account, *scopes)
    }

    /**
     * Light and night themes keep separate keys. A stored empty string or null is returned as
     * null, so callers see a single "nothing chosen" value.
     */
    fun getLikeBgColor(isNight: Boolean): String? {
        val s: String?
        if (isNight) {
            ensurePrefs()
            s = PrefsStore.getStringOr("PREFS_KEY_NIGHT_THEME_LIKE_BG", "")
        } else {
            ensurePrefs()
            s = PrefsStore.getStringOr("PREFS_KEY_LIGHT_THEME_LIKE_BG", "")
        }
        if (s == null || s.length == 0) {
            return null
        } else {
            return s
        }
    }

    /**
     * Sets the chosen background for the given theme, then stores value under a key built from
     * bgId. That flag is kept per background, not per theme.
     */
    fun saveLikeBgSettings(bgId: String, isNight: Boolean, value: Boolean) {
        if (isNight) {
            ensurePrefs()
            PrefsStore.putString2("PREFS_KEY_NIGHT_THEME_LIKE_BG", bgId)
        } else {
            ensurePrefs()
            PrefsStore.putString2("PREFS_KEY_LIGHT_THEME_LIKE_BG", bgId)
        }
        ensurePrefs()
        PrefsStore.putBoolean2("PREFS_KEY_BG_TEXT_COLOR_MAP$bgId", value)
    }

    /**
     * Picks a text colour for a background. With no bgId it uses the current theme: "#A0A0A0" when
     * dark, "#333333" otherwise. Any exception, including a failed cast to ThemeColors, ends in
     * "#333333".
     */
    fun getLikeTextColor(bgId: String?): String {
        return try {
            if (bgId == null || bgId.length == 0) {
                val theme = ThemeTransitionManager.instance.currentTheme() as ThemeColors
                if (theme.isDarkMode()) {
                    return "#A0A0A0"
                } else {
                    return "#333333"
                }
            } else {
                ensurePrefs()
                // This key prefix matches saveLikeTextColor's, so whatever was saved there comes
                // back here per bgId.
                val str = PrefsStore.getStringOr("PREFS_KEY_LIKE_LIGHT_BG_TEXT_COLOR" + bgId, "#333333")
                try {
                    // parseColor is called only to validate the string: an unparseable stored
                    // value falls back to the default rather than reaching the caller.
                    Color.parseColor(str)
                } catch (e: Exception) {
                    return "#333333"
                }
                Log.i(
                    "TextEditPrefsConfig",
                    Thread.currentThread().name + ":" + "getLikeTextColor bgId:$bgId textColor:$str"
                )
                return if (str != null) str else "#333333"
            }
        } catch (th: Exception) {
            return "#333333"
        }
    }

    /**
     * Does nothing for a null background id. A colour string that Color.parseColor rejects is
     * dropped without storing anything, so getLikeTextColor never finds an invalid value from
     * here.
     */
    fun saveLikeTextColor(like: String?, color: String) {
        if (like != null) {
            try {
                Color.parseColor(color)
            } catch (unused: Exception) {
                return
            }
            a_2.s(
                Thread.currentThread().name,
                ":",
                "updateLikeTextColor color: $color bgId:$like",
                "TextEditPrefsConfig"
            )
            ensurePrefs()
            PrefsStore.putString2("PREFS_KEY_LIKE_LIGHT_BG_TEXT_COLOR$like", color)
        }
    }

    fun setDefaultTextSize(size: Int) {
        // Zero and negative sizes are ignored, leaving both the field and the stored value
        // unchanged.
        if (size > 0) {
            AppSettingsUtils.defaultTextSize = size
            ensurePrefs()
            PrefsStore.putInt2(size, "PREFS_KEY_TEXT_DEFAULT_SIZE")
        }
    }

    fun setLetterSpace(letterSpace: Float) {
        // Negative spacing is clamped to 0 for the in-memory field, e.g. -0.5f becomes 0f.
        val x: Float =
            if (letterSpace < 0f) {
                0f
            } else letterSpace
        AppSettingsUtils.letterSpace = x
        ensurePrefs()
        PrefsStore.putFloat2("PREFS_KEY_TEXT_LETTER_SPACE", letterSpace)
    }

    fun setLineSpace(space: Float) {
        val x: Float
            // Same clamp as setLetterSpace: a negative line spacing becomes 0 in the field.
            x = if (space < 0f) {
                0f
            } else space
        AppSettingsUtils.lineSpace = x
        ensurePrefs()
        PrefsStore.putFloat2("PREFS_KEY_TEXT_LINE_SPACE", space)
    }

    /**
     * The gravity is stored as given, with no range check.
     */
    fun setTextAlignGravity(gravity: Int) {
        AppSettingsUtils.textAlignGravity = gravity
        ensurePrefs()
        PrefsStore.putInt2(gravity, "PREFS_KEY_TEXT_ALIGN_GRAVITY")
    }

    /**
     * Lets an IOException leave code that may not declare it, with the original kept as the cause.
     */
    fun throwUnchecked(th: IOException) { throw RuntimeException(th) }

    fun appSettingsUri(context: Context): Uri {
        // Builds a package: URI for this app's package name.
        return Uri.parse("package:" + context.packageName)
    }

    /**
     * Matches when any item's n0() equals str by stringsEqualReversed. An empty list or a null str
     * gives false.
     */
    fun containsPermissionNamed(list: Collection<IPermission>, str: String?): Boolean {
        if (!list.isEmpty()) {
            for (permission in list) {
                if (stringsEqualReversed(permission.n0(), str)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same test as containsPermissionNamed, but the name to look for is taken from
     * permission.n0().
     */
    fun containsPermission(list: ArrayList<IPermission>, permission: IPermission): Boolean {
        if (!list.isEmpty()) {
            for (item in list) {
                val name = item.n0()
                if (stringsEqualReversed(permission.n0(), name)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Copies the varargs into a new mutable ArrayList sized to fit; no arguments gives an empty
     * list.
     */
    fun listOf(vararg elements: Any?): ArrayList<Any?> {
        val arrayList = ArrayList<Any?>(elements.size)
        if (!(elements.size == 0)) {
            for (element in elements) {
                arrayList.add(element)
            }
        }
        return arrayList
    }

    @Throws(XMPException::class)
    fun checkSchemaNamespace(schemaNS: String?) {
        // Null and empty are both rejected, each with error code 4.
        if (schemaNS == null || schemaNS.length == 0) {
            throw XMPException("Empty schema namespace URI", 4)
        }
    }

    @Throws(XMPException::class)
    fun checkArrayName(arrayName: String) {
        if (arrayName.length == 0) {
            throw XMPException("Empty array name", 4)
        }
    }

    @Throws(XMPException::class)
    fun checkPropertyName(propName: String?) {
        if (propName == null || propName.length == 0) {
            throw XMPException("Empty property name", 4)
        }
    }

    @Synchronized
    fun writeLogFile(log: ArrayList<String>) {
        // Logging stays off until both the prefix and the file name are set; the check comes
        // before any file work.
        if (TextUtils.isEmpty(logFileName) || TextUtils.isEmpty(logPrefix)) {
            return
        }
        val stringBuffer = StringBuffer()
        stringBuffer.append(logPrefix)
        for (next in log) {
            stringBuffer.append(", $next")
        }
        stringBuffer.append("\n")
        try {
            val file = File(logDirectory)
            if (!file.exists()) {
                file.mkdirs()
            }
            val file2 = File(logDirectory, logFileName)
            if (!file2.exists()) {
                file2.createNewFile()
            }
            val length = file2.length()
            // Append while the file stays within 50 KB, otherwise start it over
            FileWriter(file2, stringBuffer.length + length <= ((1024 * 50).toLong()))
                .use {
                    it.write(stringBuffer.toString())
                    it.flush()
                }
        } catch (ignored: Exception) {}
    }

    /**
     * Big-endian: the most significant byte comes first. Example: 0x01020304 gives [1, 2, 3, 4].
     * For negative values, % 256 stays congruent mod 256, so toByte still keeps the right low
     * byte.
     */
    fun intToBytes(value: Int): ByteArray {
        val bArr = ByteArray(4)
        bArr[3] = (value % 256).toByte()
        bArr[2] = ((value shr 8) % 256).toByte()
        bArr[1] = ((value shr 16) % 256).toByte()
        bArr[0] = ((value shr 24) % 256).toByte()
        return bArr
    }

    /**
     * Unwraps nested ContextWrappers through baseContext until it reaches an Activity. It returns
     * null on a context that is not a wrapper, or when the chain ends in null.
     */
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current !is Activity) {
            if (current !is ContextWrapper) {
                return null
            }
            current = current.baseContext
            if (current == null) {
                return null
            }
        }
        return current
    }

    fun isActivityGone(activity: Activity?): Boolean {
        // A null activity also counts as gone, so callers can pass the result of findActivity
        // straight in.
        return activity == null || activity.isDestroyed || activity.isFinishing
    }

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * Takes the Intent returned for the request code 9002 that startGoogleSignIn uses and turns it
     * into the signed-in account task.
     */
    fun parseSignInResult(data: Intent?): Task<GoogleSignInAccount> =
        GoogleSignIn.getSignedInAccountFromIntent(data)

    // Swaps the bits selected by mask with the bits shift positions above them
    fun hashMixInt(value: Int, mask: Int, shift: Int): Int {
        // Example: value 0b01, mask 0b01, shift 1 gives delta = 1, then 1 xor (1 xor 2) = 0b10, so
        // bit 0 moved to bit 1.
        val delta = mask and ((value ushr shift) xor value)
        return value xor (delta xor (delta shl shift))
    }

    // Swaps the bits selected by mask with the bits shift positions above them
    fun hashMixLong(shift: Int, value: Long, mask: Long): Long {
        // Same steps as hashMixInt on 64 bits; the xor terms are only in a different order.
        val delta = mask and ((value ushr shift) xor value)
        return delta xor (delta shl shift) xor value
    }

    /**
     * Both null is false, as is one null. Comparing hash codes first gives a quick reject before
     * checking each character.
     */
    fun stringsEqualLoop(a: String?, b: String?): Boolean {
        if (a == null || b == null) return false

        if (a.hashCode() != b.hashCode()) return false
        if (a.length != b.length) return false
        for (i in 0 .. a.length -1) {
            if (a[i] != b[i]) return false
        }
        return true
    }

    /**
     * Same result as stringsEqualLoop; only the per-character scan runs from the last index down
     * to 0.
     */
    fun stringsEqualReversed(a: String?, b: String?): Boolean {
        if (a == null || b == null) return false

        if (a.hashCode() != b.hashCode()) return false
        val length = a.length
        if (length != b.length) return false
        for (i in length - 1 downTo 0) {
            if (a[i] != b[i]) return false
        }
        return true
    }

    /**
     * Returns the first DriveType whose typeIndex equals index. When none matches, fallback is
     * returned, which may be null.
     */
    fun driveTypeOf(index: Int, fallback: DriveType?): DriveType? {
        var found: DriveType? = null
        for (type in DriveType.values()) {
            if (type.typeIndex == index) {
                found = type
                break
            }
        }
        if (found == null) {
            return fallback
        }
        return found
    }

    fun isAlipanTemporaryAuthError(type: DriveType?, e: Exception?): Boolean {
        // True only when both hold: the type is ALIPAN and the exception is that temporary-auth
        // check exception.
        return type == DriveType.ALIPAN && e is GarroFenTemporaryAuthCheckException
    }

    // Converts a long read as unsigned to a double
    fun unsignedToDouble(value: Long): Double {
        // Avoids the sign bit. The top 53 bits are scaled by 2048 and the low 11 bits are added
        // back. Example: -1L gives (2^53 - 1) * 2048 + 2047, which is 2^64 - 1 and rounds to
        // 1.8446744073709552E19.
        return (value ushr 11).toDouble() * 2048 + (value and 0x7ffL)
    }

    fun checkNotNullArg(value: Any?, message: String?) {
        if (value == null) {
            throw NullPointerException(message)
        }
    }

    fun canonicalizeHost(host: String): String? {
        // A colon marks an IPv6 literal. Square brackets, as in URL hosts, are stripped before
        // parsing.
        if (host.contains(":")) {
            val inetAddress: InetAddress? = if (host.startsWith("[") && host.endsWith("]")) {
                parseIpv6(1, host.length - 1, host)
            } else {
                parseIpv6(0, host.length, host)
            }
            if (inetAddress == null) {
                return null
            }
            val address: ByteArray = inetAddress.address
            // 16 bytes are printed in compressed form. Example: 2001:db8:0:0:0:0:0:1 becomes
            // "2001:db8::1".
            if (address.size == 16) {
                // Find the longest run of zero groups, compressed to "::" below
                var longestRunLength = 0
                var longestRunOffset = -1
                var offset = 0
                while (offset < address.size) {
                    var runEnd = offset
                    // runEnd steps two bytes, one 16-bit group, at a time. The runEnd < 16 check
                    // comes first, so runEnd + 1 stays at most 15.
                    while (runEnd < 16 && address[runEnd].toInt() == 0 && address[runEnd + 1].toInt() == 0) {
                        runEnd += 2
                    }
                    val runLength = runEnd - offset
                    // Only runs of two or more zero groups (4+ bytes) are compressed. On a tie the
                    // earliest run wins, because the comparison is strict.
                    if (runLength > longestRunLength && runLength >= 4) {
                        longestRunOffset = offset
                        longestRunLength = runLength
                    }
                    offset = runEnd + 2
                }
                val buffer = Buffer()
                var index = 0
                while (index < address.size) {
                    if (index == longestRunOffset) {
                        buffer.writeByte(58) // ':'
                        index += longestRunLength
                        // A run that reaches the end needs a second colon, e.g. "1::". A leading
                        // run gets its second colon from the next group's separator, e.g. "::1".
                        if (index == 16) {
                            buffer.writeByte(58)
                        }
                    } else {
                        if (index > 0) {
                            buffer.writeByte(58)
                        }
                        // Each group is written as lowercase hex without leading zeros, e.g. bytes
                        // 0x0d 0xb8 become "db8".
                        buffer.writeHexadecimalUnsignedLong(
                            (((address[index].toInt() and 0xff) shl 8) or (address[index + 1].toInt() and 0xff)).toLong()
                        )
                        index += 2
                    }
                }
                return buffer.readUtf8()
            }
            if (address.size != 4) {
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            return inetAddress.hostAddress
        } else {
            try {
                // IDN.toASCII turns Unicode labels into ASCII and throws IllegalArgumentException
                // on invalid input; that exception is mapped to null below.
                val asciiHost = IDN.toASCII(host).lowercase(Locale.US)
                if (asciiHost.isEmpty()) {
                    return null
                }
                for (i in 0 until asciiHost.length) {
                    val c = asciiHost[i]
                    // Control characters, DEL and anything non-ASCII are rejected, and so are
                    // characters that would break URL structure.
                    if (c.code <= 31 || c.code >= 127) { return null }
                    if (" #%/:?@[\\]".indexOf(c) != -1) { return null }
                }
                return asciiHost
            } catch (unused: IllegalArgumentException) {
                return null
            }
        }
    }

    /**
     * Parses str between start and limit into 16 bytes, or returns null if the text is malformed.
     * byteCount is the number of bytes filled so far. compressBegin is where the bytes after "::"
     * begin. groupOffset is where the current group's text starts.
     */
    fun parseIpv6(start: Int, limit: Int, str: String): InetAddress? {
        val bArr = ByteArray(16)
        var pos = start
        var byteCount = 0
        var compressBegin = -1
        var groupOffset = -1
        while (pos < limit) {
            // Seventeen or more bytes of input can't fit, so more text after 16 filled bytes is
            // rejected.
            if (byteCount == 16) {
                return null
            }
            val afterDoubleColon = pos + 2
            if (afterDoubleColon <= limit && str.startsWith("::", pos)) {
                // Only one "::" is allowed per address.
                if (compressBegin != -1) {
                    return null
                }
                // byteCount steps over the zero group that "::" stands for at minimum, and the
                // later groups are written after it. Example: "::1" writes 0x0001 at bytes 2–3,
                // and the shift below moves it to bytes 14–15.
                byteCount += 2
                compressBegin = byteCount
                if (afterDoubleColon == limit) {
                    break
                }
                groupOffset = afterDoubleColon
            } else {
                if (byteCount != 0) {
                    // Every group after the first must be preceded by ':'. A '.' here instead
                    // means dotted IPv4 text in place of the last group.
                    if (!str.startsWith(":", pos)) {
                        if (str.startsWith(".", pos)) {
                            // Embedded IPv4 address replaces the last group read
                            val ipv4Start = byteCount - 2
                            var addressOffset = ipv4Start
                            var ipv4Pos = groupOffset
                            while (ipv4Pos < limit) {
                                if (addressOffset == 16) {
                                    return null
                                }
                                // Octets after the first need a '.' in front of them.
                                if (addressOffset != ipv4Start) {
                                    if (str[ipv4Pos] != '.') {
                                        return null
                                    }
                                    ipv4Pos++
                                }
                                var octet = 0
                                var digitPos = ipv4Pos
                                while (digitPos < limit) {
                                    val charAt = str[digitPos]
                                    if (charAt < '0' || charAt > '9') {
                                        break
                                    }
                                    // Leading zeros are refused: "01" fails, but "0" alone is
                                    // accepted.
                                    if (octet == 0 && ipv4Pos != digitPos) {
                                        return null
                                    }
                                    octet = octet * 10 + charAt.code - 48
                                    if (octet > 255) {
                                        return null
                                    }
                                    digitPos++
                                }
                                if (digitPos - ipv4Pos == 0) {
                                    return null
                                }
                                bArr[addressOffset] = octet.toByte()
                                addressOffset++
                                ipv4Pos = digitPos
                            }
                            // Exactly four octets must have been read: the two bytes of the
                            // replaced group plus two more. Anything else falls through to return
                            // null.
                            if (addressOffset == byteCount + 2) {
                                byteCount += 2
                                break
                            }
                        }
                        return null
                    }
                    pos++
                }
                groupOffset = pos
            }
            var group = 0
            pos = groupOffset
            while (pos < limit) {
                val digit = HexDigits.parseHexDigit(str[pos])
                if (digit == -1) {
                    break
                }
                group = (group shl 4) + digit
                pos++
            }
            val groupLength = pos - groupOffset
            // Each hex group must have 1 to 4 digits, so "12345" is rejected.
            if (groupLength == 0 || groupLength > 4) {
                return null
            }
            val next = byteCount + 1
            bArr[byteCount] = ((group ushr 8) and 255).toByte()
            byteCount += 2
            bArr[next] = (group and 255).toByte()
        }
        // A short result is valid only if "::" appeared. The bytes after compressBegin move to the
        // end, and the gap is filled with zeros.
        if (byteCount != 16) {
            if (compressBegin == -1) {
                return null
            }
            val length = byteCount - compressBegin
            System.arraycopy(bArr, compressBegin, bArr, 16 - length, length)
            Arrays.fill(bArr, compressBegin, (compressBegin + 16) - byteCount, 0.toByte())
        }
        return InetAddress.getByAddress(bArr)
    }

    /**
     * An empty list gives a callback that does nothing, and a single callback is returned as it
     * is. With several, each event goes to every callback in list order, and the list is read
     * again on each event.
     */
    fun combineCameraCallbacks(list: ArrayList<CameraDevice.StateCallback>): CameraDevice.StateCallback {
        return if (list.isEmpty()) {
            object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {}
                override fun onDisconnected(camera: CameraDevice) {}
                override fun onError(camera: CameraDevice, error: Int) {}
            }
        } else {
            if (list.size == 1) {
                list[0]
            } else {
                object : CameraDevice.StateCallback() {
                    override fun onOpened(camera: CameraDevice) { list.forEach { it.onOpened(camera) } }
                    override fun onClosed(camera: CameraDevice) { list.forEach { it.onClosed(camera) } }
                    override fun onDisconnected(camera: CameraDevice) { list.forEach { it.onDisconnected(camera) } }
                    override fun onError(camera: CameraDevice, error: Int) { list.forEach { it.onError(camera, error) } }
                }
            }
        }
    }

    /**
     * Class.forName loads and initializes the named class. Only ClassNotFoundException is turned
     * into false; other failures propagate.
     */
    fun isClassAvailable(str: String?): Boolean {
        if (str == null) {
            return false
        }
        if (str.isEmpty()) {
            return false
        }
        return try {
            Class.forName(str)
            true
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Each level gives a window in minutes: 1, 3 or 5. Example: level 3 and a time 2 minutes ago
     * gives true. Any other level, or a time of 0 or below, gives false.
     */
    fun isWithinRefreshWindow(time: Long): Boolean {
        if (time > 0) {
            val level = refreshLevel
            if (level != 0) {
                if (level == 1 && System.currentTimeMillis() - time < 60000) {
                    return true
                }
                if (level == 3 && System.currentTimeMillis() - time < 180000) {
                    return true
                }
                if (level == 5 && System.currentTimeMillis() - time < 300000) {
                    return true
                }
            }
            return false
        }
        return false
    }

    @Synchronized
    fun logThrowable(th: Throwable?) {
        // A null throwable still writes one entry: an empty trace after the prefix. The lock is
        // already held when writeLogFile takes it again, which is allowed.
        val arrayList = ArrayList<String>()
        var trace = ""
        if (th != null) {
            val stringWriter = StringWriter()
            th.printStackTrace(PrintWriter(stringWriter))
            trace = stringWriter.toString()
        }
        arrayList.add(trace)
        writeLogFile(arrayList)
    }

    // Creates the shared preferences store on first use
    private fun ensurePrefs() {
        // The store and its SharedPreferences are set up once. The file name packageName +
        // "_preferences" is the one Android uses for default shared preferences.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs =
                context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
    }

}
