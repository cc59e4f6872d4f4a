package app.common2

import android.media.CamcorderProfile
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import androidx.camera.core.impl.I_2
import app.common.util.AppContextProvider
import app.camera.CamcorderProfileSource
import app.checks.ArgumentChecks
import app.components.ComponentHook
import app.data.query.ObjectPredicate
import app.editor.EditorState
import app.events.AppEvents
import app.fonts.FontDirectoryLocator
import app.http.PatternSpec
import app.inject.InstanceFactory
import app.keys.Keyed
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.media.ByteBufferDataSource
import video.MediaSourceInitializer
import app.net.ConnectionResponse
import app.pool.PoolFactory
import layout.PreferenceFactory as SharedPrefsFactory
import app.common2.PrefsStore as AppPreferences
import app.scheduling.PriorityConfig
import app.scheduling.ScheduleConfig
import app.schemes.SchemeSet
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.text.AppCharsets
import app.time.TimeSource
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag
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
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * One class backs many small interfaces. Only getValue reads kind, so every other member behaves
 * the same for every instance.
 */
class ProbeSupplier : InstanceFactory, TimeSource, FontDirectoryLocator, PoolFactory, ObjectPredicate,
    MediaSourceInitializer, CamcorderProfileSource, SwitchToggleListener, Keyed, ComponentHook,
    FlagValueSource {
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * No-arg instances get kind 6, which getValue sends to its last branch. The PatternSpec is
     * built and then dropped, so only its construction runs.
     */
    constructor() : this(6) {
        PatternSpec(null as Array<String>?)
    }

    /**
     * A null registry is rejected up front. Kind 5 also lands in the last getValue branch.
     */
    constructor(schemes: SchemeSet) : this(5) {
        ArgumentChecks.notNull(schemes, "Scheme registry")
    }

    /**
     * Null passes as well as any String.
     */
    override fun test(s: Any?): Boolean {
        return s is String || s == null
    }

    override fun listFontDirectories(): ArrayList<File> {
        val fontDirectories = ArrayList<File>()
        var windir: String? = null

        // Try to get Windows directory from environment
        try {
            // A restricted runtime may forbid this property read, and that case is treated like an
            // absent value.
            windir = System.getProperty("env.windir")
        } catch (ignored: SecurityException) {
        }

        val osName = System.getProperty("os.name")

        // A shell is asked only when the property gave nothing, since asking it spawns a process.
        if (windir == null) {
            try {
                windir = readWindowsDir(osName)
            } catch (ignored: IOException) {
            } catch (ignored: SecurityException) {
            }
        }

        // A value of two characters or fewer is treated as unusable. substring(0, 2) below needs
        // at least two characters.
        if (windir == null || windir.length <= 2) {
            // Fallback if we can't find windir: search common Windows paths
            val winRootName = if (osName.endsWith("NT")) "WINNT" else "WINDOWS"
            // Each code in 67..69 becomes a one-letter drive prefix. Probing stops at the first
            // readable fonts directory.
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
            // This loop probes independently of the one above, so the PSFONTS directory may come
            // from a different drive.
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
            // One trailing forward slash is dropped so the joined path has no doubled separator. A
            // trailing backslash is kept.
            if (windir.endsWith("/")) {
                windir = windir.substring(0, windir.length - 1)
            }

            val fontsDir = File(windir + File.separator + "FONTS")
            if (fontsDir.exists() && fontsDir.canRead()) {
                fontDirectories.add(fontsDir)
            }
            // Only the two-character drive prefix is kept: "C:\WINDOWS" gives "C:" + separator +
            // "PSFONTS".
            val psDir = File(windir.substring(0, 2) + File.separator + "PSFONTS")
            if (psDir.exists() && psDir.canRead()) {
                fontDirectories.add(psDir)
            }
        }

        // Check the per-user local fonts location
        try {
            // The per-user directory is checked on both paths, including after the fallback
            // probing.
            val userFontsDir = System.getenv("LOCALAPPDATA")
            if (userFontsDir != null && userFontsDir.isNotEmpty()) {
                val localFontsDir = File(userFontsDir + File.separator + "Microsoft" + File.separator + "Windows" + File.separator + "Fonts")
                if (localFontsDir.exists() && localFontsDir.canRead()) {
                    fontDirectories.add(localFontsDir)
                }
            }
        } catch (ignored: SecurityException) {
        }

        // The list may be empty. Its order is system fonts, then PSFONTS, then the per-user
        // directory.
        return fontDirectories
    }

    override fun getCamcorderProfile(i: Int, i2: Int): CamcorderProfile {
        return CamcorderProfile.get(i, i2)
    }

    override fun getTime(): Long {
        // This clock is monotonic since boot and counts deep sleep, so wall-clock changes do not
        // move it.
        return SystemClock.elapsedRealtime()
    }

    override fun onCheckedChanged(switchButton: SwitchButton, enabled: Boolean) {
        // The preference store is created on first use, so the write below has a target even if
        // nothing opened it yet.
        if (AppPreferences.instance == null) {
            val context = AppContextProvider.context
            val preferences = AppPreferences(17)
            AppPreferences.prefs =
                SharedPrefsFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
            AppPreferences.instance = preferences
        }
        // The value is persisted first, then mirrored into EditorState, then announced. Anything
        // reacting to the event reads the new value from either place.
        AppPreferences.putBoolean("SHOW_TITLE_INPUT", enabled)
        EditorState.showTitleInput = enabled
        I_2.x(AppEvents.settingsChanged)
    }

    override fun hasCamcorderProfile(i: Int, i2: Int): Boolean {
        return CamcorderProfile.hasProfile(i, i2)
    }

    override fun get(): Any {
        val clock = SuffixLookup(2)
        val hashMap = HashMap<Priority, PriorityConfig>()
        val priority = Priority.DEFAULT
        val constantFlags = Collections.emptySet<Flag>()
        if (constantFlags == null) {
            throw NullPointerException("Null flags")
        }
        // DEFAULT and HIGHEST differ only in the first interval. Both share the second value and
        // carry no flags.
        hashMap.put(priority, PriorityConfig(30000L, 86400000L, constantFlags))
        val priority1 = Priority.HIGHEST
        if (constantFlags == null) {
            throw NullPointerException("Null flags")
        }
        hashMap.put(priority1, PriorityConfig(1000L, 86400000L, constantFlags))
        val priority2 = Priority.VERY_LOW
        if (constantFlags == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW is the only priority that carries DEVICE_IDLE.
        val flags = arrayOf(Flag.DEVICE_IDLE)
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        hashMap.put(priority2, PriorityConfig(86400000L, 86400000L, idleFlags))
        // This fails fast if Priority gains a constant without an entry here.
        if (hashMap.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any?, Any?>()
        return ScheduleConfig(clock, hashMap)
    }

    override fun create(): Any {
        return ArrayList<Any?>()
    }

    @Throws(IOException::class)
    override fun setExtractorSource(mediaExtractor: MediaExtractor, obj: Any) {
        // obj must be a ByteBuffer. Null or any other type fails the cast before the extractor is
        // touched.
        mediaExtractor.setDataSource(ByteBufferDataSource(obj as ByteBuffer))
    }

    override fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any) {
        mediaMetadataRetriever.setDataSource(ByteBufferDataSource(obj as ByteBuffer))
    }

    override fun getFlagValue(): Any {
        // Kinds 18 to 24 each read one flag. Any other kind falls to the last branch, including 5
        // and 6 from the secondary constructors.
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
                // toInt keeps only the low 32 bits, so a flag value outside Int range wraps.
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

        @JvmStatic
        @Throws(IOException::class)
        fun openGetConnection(str: String): ConnectionResponse {
            // A URL whose connection is not an HttpURLConnection fails this cast with
            // ClassCastException.
            val httpURLConnection = URL(str).openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "GET"
            // The connection is opened eagerly, so network failures surface here as IOException.
            httpURLConnection.connect()
            return ConnectionResponse(httpURLConnection)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readWindowsDir(osName: String): String? {
            val runtime = Runtime.getRuntime()

            // OS names starting with "Windows 9" use command.com, and every other name tries
            // cmd.exe. Where neither shell exists, exec throws IOException, which the caller
            // swallows.
            val process = if (osName.startsWith("Windows 9")) {
                runtime.exec("command.com /c echo %windir%")
            } else {
                runtime.exec("cmd.exe /c echo %windir%")
            }

            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream, AppCharsets.standard))
            // Only the first output line is kept. With no output, readLine returns null, and the
            // caller treats that as unknown.
            val readLine = bufferedReader.readLine()
            bufferedReader.close()
            return readLine
        }
    }
}
