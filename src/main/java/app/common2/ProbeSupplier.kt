/*
 * ProbeSupplier implements several one-method interfaces, and the integer kind fixed at
 * construction decides only which flag value getFlagValue returns; the companion object keeps one
 * shared instance for each kind from 18 to 25. The other overrides ignore kind: test accepts
 * Strings or null, getTime reads elapsed realtime, create hands back a fresh list, and
 * onCheckedChanged persists a toggle after setting up AppPreferences on first use.
 * listFontDirectories looks for readable font folders in a fixed order: it tries a system property
 * first, then readWindowsDir, and probes fixed drive paths only when neither gives a usable value.
 */
package app.common2

import android.os.SystemClock
import androidx.camera.core.impl.I_2
import app.common.util.AppContextProvider
import app.data.query.ObjectPredicate
import app.settings.AppSettingsUtils as EditorState
import app.events.AppEvents
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.pool.PoolFactory
import layout.PreferenceFactory as SharedPrefsFactory
import app.common2.PrefsStore as AppPreferences
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.time.TimeSource
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.W2_2
import com.google.android.gms.internal.measurement.W3_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.X3_2
import com.google.android.gms.internal.measurement.Y2_2
import com.google.android.gms.internal.measurement.u3_2
import com.google.android.gms.internal.measurement.v3
import com.google.android.gms.internal.measurement.w3_2
import com.lp.common.uimodule.switcher.SwitchButton
import app.fonts.FontDirectoryLocator
import kotlin.text.Charsets as AppCharsets
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class ProbeSupplier : TimeSource, FontDirectoryLocator, PoolFactory, ObjectPredicate,
    SwitchToggleListener,
    FlagValueSource {
    /**
     * Selects the branch in getFlagValue; any value outside 18 to 24 takes the else branch.
     */
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Null counts as a match, so absent values pass along with any String.
     */
    override fun test(s: Any?): Boolean {
        return s is String || s == null
    }

    /**
     * A directory is added only if it exists and is readable, so the list may be empty.
     * SecurityException and IOException during the lookup are caught and ignored, so a restricted
     * environment yields fewer entries instead of an error.
     */
    override fun listFontDirectories(): ArrayList<File> {
        val fontDirectories = ArrayList<File>()
        var windir: String? = null

        // Try to get Windows directory from environment
        try {
            windir = System.getProperty("env.windir")
        } catch (ignored: SecurityException) {
        }

        val osName = System.getProperty("os.name")

        // The external command runs only when the property gave nothing.
        if (windir == null) {
            try {
                windir = readWindowsDir(osName)
            } catch (ignored: IOException) {
            } catch (ignored: SecurityException) {
            }
        }

        // Two characters or fewer is treated as unusable, which also guarantees the substring(0,
        // 2) in the else branch has enough characters.
        if (windir == null || windir.length <= 2) {
            // Fallback if we can't find windir: search common Windows paths
            val winRootName = if (osName.endsWith("NT")) "WINNT" else "WINDOWS"
            // Character codes 67 through 69 are tried in order as drive prefixes, and the break
            // keeps only the first readable fonts folder.
            for (i in 67..69) {
                val dir = File("" + i.toChar().toString() + ":" + File.separator + winRootName + File.separator + "FONTS")
                try {
                    if (dir.exists() && dir.canRead()) {
                        fontDirectories.add(dir)
                        break
                    }
                } catch (ignored: SecurityException) {
                }
            }
            // PSFONTS is searched separately, so the result can hold a fonts folder and a PSFONTS
            // folder from different drives.
            for (i in 67..69) {
                val psDir = File("" + i.toChar() + ":" + File.separator + "PSFONTS")
                try {
                    if (psDir.exists() && psDir.canRead()) {
                        fontDirectories.add(psDir)
                        break
                    }
                } catch (ignored: SecurityException) {
                }
            }
        } else {
            // A single trailing slash is trimmed so joining with the separator does not double it.
            if (windir.endsWith("/")) {
                windir = windir.substring(0, windir.length - 1)
            }

            val fontsDir = File(windir + File.separator + "FONTS")
            if (fontsDir.exists() && fontsDir.canRead()) {
                fontDirectories.add(fontsDir)
            }
            // The first two characters are taken as the drive prefix, e.g. a windir of X:\WINDOWS
            // gives X: plus the separator plus PSFONTS.
            val psDir = File(windir.substring(0, 2) + File.separator + "PSFONTS")
            if (psDir.exists() && psDir.canRead()) {
                fontDirectories.add(psDir)
            }
        }

        // Check the per-user local fonts location
        try {
            // This per-user folder is checked on every path after the system folders, so when
            // present it is always the last entry.
            val userFontsDir = System.getenv("LOCALAPPDATA")
            if (userFontsDir != null && userFontsDir.isNotEmpty()) {
                val localFontsDir = File(userFontsDir + File.separator + "Microsoft" + File.separator + "Windows" + File.separator + "Fonts")
                if (localFontsDir.exists() && localFontsDir.canRead()) {
                    fontDirectories.add(localFontsDir)
                }
            }
        } catch (ignored: SecurityException) {
        }

        return fontDirectories
    }

    /**
     * Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
     * differences between two readings measure durations.
     */
    override fun getTime(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun onCheckedChanged(switchButton: SwitchButton, enabled: Boolean) {
        // prefs is assigned before instance, so code that finds a non-null instance also finds
        // prefs already opened.
        if (AppPreferences.instance == null) {
            val context = AppContextProvider.context
            val preferences = AppPreferences(17)
            AppPreferences.prefs =
                SharedPrefsFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            AppPreferences.instance = preferences
        }
        // The stored value and EditorState are both updated before AppEvents.settingsChanged is
        // passed on, so anything reacting to it sees the new setting.
        AppPreferences.putBoolean("SHOW_TITLE_INPUT", enabled)
        EditorState.showTitleInput = enabled
        I_2.x(AppEvents.settingsChanged)
    }

    /**
     * Each call returns a new empty list, so callers never share one.
     */
    override fun create(): Any {
        return ArrayList<Any?>()
    }

    /**
     * The return type depends on kind: Boolean for 18, 24 and the else branch, String for 19, Long
     * for 20 and 22, and Int for 21 and 23.
     */
    override fun getFlagValue(): Any {
        when (kind) {
            18 -> {
                W2_2.b.a.a as X2_2
                return Y2_2.b.b() as Boolean
            }
            19 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.u0.b() as String
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.f.b() as Long
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                // toInt keeps only the low 32 bits of the Long, so a value above Int.MAX_VALUE
                // wraps to a different number.
                return (S2_2.o.b() as Long).toInt()
            }
            22 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return S2_2.e0.b() as Long
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                return (S2_2.w.b() as Long).toInt()
            }
            24 -> {
                FlagRegistry.flags
                V3_2.b.a.a as W3_2
                return X3_2.a.b() as Boolean
            }
            else -> {
                u3_2.b.a.a as v3
                return w3_2.a.b() as Boolean
            }
        }
    }

    companion object {
        @JvmField
        var instance: ProbeSupplier? = null

        /**
         * Each shared source fixes one kind, so callers pick a flag by choosing the field rather
         * than constructing new instances.
         */
        @JvmField
        val booleanFlagSource: ProbeSupplier = ProbeSupplier(18)

        @JvmField
        val stringSource: ProbeSupplier = ProbeSupplier(19)

        @JvmField
        val longSource: ProbeSupplier = ProbeSupplier(20)

        @JvmField
        val intSource: ProbeSupplier = ProbeSupplier(21)

        @JvmField
        val longLimitSource: ProbeSupplier = ProbeSupplier(22)

        @JvmField
        val intLimitSource: ProbeSupplier = ProbeSupplier(23)

        @JvmField
        val booleanValueSource: ProbeSupplier = ProbeSupplier(24)

        @JvmField
        val defaultBooleanSource: ProbeSupplier = ProbeSupplier(25)


        /**
         * Runs a shell echo of %windir% and returns its first output line, or null when the
         * command prints nothing; the shell depends on whether osName starts with Windows 9.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readWindowsDir(osName: String): String? {
            val runtime = Runtime.getRuntime()

            val process = if (osName.startsWith("Windows 9")) {
                runtime.exec("command.com /c echo %windir%")
            } else {
                runtime.exec("cmd.exe /c echo %windir%")
            }

            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream, AppCharsets.standard))
            val readLine = bufferedReader.readLine()
            bufferedReader.close()
            return readLine
        }
    }
}
