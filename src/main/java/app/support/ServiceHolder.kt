/*
 * Adapts one untyped delegate to several roles, each member casting it to the type that role
 * needs: a ContentInfo.Builder wrapper, a permission handler that attaches a sound-record fragment
 * to a RichTextPanel, a merge listener for a SoundRecordView and a start/stop listener for
 * MoodManageActivity. Nothing in the class records which role an instance has. The caller must
 * build it with the delegate type matching the methods it will later call, or the cast throws. The
 * companion adds stateless helpers that read device state and return it as strings. Most of them
 * turn any Throwable into a fallback value rather than throwing.
 */
package app.support

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.ContentInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.panel.RichTextPanel
import app.panel.SoundRecordFragment
import app.dispatch5.MultiTypeHandler as PanelCallback
import app.listener.SoundResultListener
import contexts.ContextUtils
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import androidx.core.view.ContentInfoCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mood2.CheckMoodLimitJob
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONObject
import permission.PermissionResultListener
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

open class ServiceHolder : PermissionResultListener,
    com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordMergeListener,
    TitleBarListenerAlias {

    /**
     * Holds whichever object the current role works on; every instance member casts it to a
     * concrete type, so a mismatched or null value makes that member throw.
     */
    @JvmField
    var delegate: Any? = null

    constructor(value: Any?) {
        delegate = value
    }

    /**
     * Starts a ContentInfo.Builder for the clip, which build, setExtras, setLinkUri and setFlags
     * then cast back out of delegate.
     */
    constructor(data: ClipData, flags: Int) {
        delegate = ContentInfo.Builder(data, flags)
    }

    /**
     * Leaves delegate null, so it must be assigned before any instance member is used.
     */
    constructor()

    /**
     * The recorder's merge result, for the SoundRecordView in delegate: a failed merge closes its
     * wait dialog. A merged file reaches the view through the recorder's result listener.
     */
    override fun onMergeComplete(success: Boolean, file: File?) {
        if (!success) {
            val view = delegate as com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
            view.progressDialog?.dismissAllowingStateLoss()
            view.progressDialog = null
        }
    }

    /**
     * Acts only when no permission was denied. It resolves the panel's activity, and only an
     * AppCompatActivity can host the fragment. Otherwise the request ends silently with no
     * fragment and no error.
     */
    override fun onPermissionResult(grantedList: ArrayList<*>, deniedList: ArrayList<*>) {
        if (deniedList.isEmpty()) {
            val panel = delegate as RichTextPanel
            val context = panel.context
            val activity = ContextUtils.findActivity(context)
            val fragmentActivity: FragmentActivity? = if (activity is AppCompatActivity) {
                activity
            } else {
                null
            }
            if (fragmentActivity != null) {
                // Recording results flow from the fragment through this callback back to the
                // panel.
                val callback = PanelCallback(panel, 6, fragmentActivity)
                val fragment = SoundRecordFragment()
                fragment.resultListener = object : SoundResultListener {
                    override fun onSoundRecordResult(file: File?) = callback.onSoundRecordResult(file)
                }
                // commitNow commits synchronously, so the fragment is already attached when the
                // panel stores its reference.
                fragmentActivity.supportFragmentManager.beginTransaction().add(fragment, "SoundRecordFragment").commitNow()
                panel.soundRecordFragment = fragment
            }
        }
    }

    fun build(): ContentInfoCompat {
        // Wraps the platform ContentInfo into the androidx compat type.
        return ContentInfoCompat.toContentInfoCompat((delegate as ContentInfo.Builder).build())
    }

    fun setExtras(extras: Bundle?) {
        (delegate as ContentInfo.Builder).setExtras(extras)
    }

    fun setLinkUri(uri: Uri?) {
        (delegate as ContentInfo.Builder).setLinkUri(uri)
    }

    fun setFlags(flags: Int) {
        (delegate as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * Stopping the listened-to lifecycle closes the mood activity.
     */
    override fun onStop() {
        (delegate as MoodManageActivity).finish()
    }

    override fun onStart() {
        val activity = delegate as MoodManageActivity
        Log.i("MoodManageActivity", Thread.currentThread().name + ":\u521b\u5efa\u5fc3\u60c5")
        // The limit check runs off the main thread but in the activity's scope, so it is cancelled
        // when the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) { CheckMoodLimitJob(activity).run() }
    }

    // --- 3. Context 系统信息收集 ---
    companion object {
        /**
         * Volatile so a provider set on one thread is seen by others without locking; nothing in
         * this class assigns it.
         */
        @JvmField
        @Volatile
        var bouncyCastleProvider: BouncyCastleProvider? = null

        /**
         * Shared no-argument instance; its delegate is null, so only companion helpers or code
         * that sets delegate first can use it.
         */
        @JvmField
        val INSTANCE = ServiceHolder()

        @JvmStatic
        fun getAirplaneMode(context: Context): String {
            // Any failure, including a missing setting, leaves this false, so the result is "0".
            var enabled = false
            try {
                val mode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
                enabled = mode == 1
            } catch (ignored: Throwable) {}
            return if (enabled) "1" else "0"
        }

        @JvmStatic
        fun getAudioVolumes(context: Context): String {
            // Values are stored as strings, e.g. a silent ringer with music at 7 gives
            // "ringermode":"1","music":"7". If a volume read fails, no put has run yet and the
            // result is "{}".
            val json = JSONObject()
            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val silent = if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) 1 else 0
                val callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                val systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                val ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                val musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                json.put("ringermode", "" + silent)
                json.put("call", "" + callVolume)
                json.put("system", "" + systemVolume)
                json.put("ring", "" + ringVolume)
                json.put("music", "" + musicVolume)
                json.put("alarm", "" + alarmVolume)
            } catch (ignored: Throwable) {}
            return json.toString()
        }

        @JvmStatic
        fun getCpuInfo(): String {
            // Reads only the first line of /proc/cpuinfo and keeps what follows the first colon
            // and its whitespace. For example, "Processor\t: AArch64 rev 4" gives "AArch64 rev 4".
            // An empty file yields a null line, whose split throws and leaves "".
            var result = ""
            var fr: FileReader? = null
            var bufferedReader: BufferedReader? = null
            try {
                fr = FileReader("/proc/cpuinfo")
                bufferedReader = BufferedReader(fr)
                val text = bufferedReader.readLine()
                val array = text.split(":\\s+".toRegex(), limit = 2).toTypedArray()
                if (array.size > 1) {
                    result = array[1]
                }
            } catch (e: Throwable) {}
            // Each close is guarded on its own so a failure in one does not skip the other.
            try {
                fr?.close()
            } catch (ignored: Throwable) {}
            try {
                bufferedReader?.close()
            } catch (ignored: Throwable) {}
            return result
        }

        @JvmStatic
        fun getLocale(): String {
            var locale = ""
            try {
                locale = Locale.getDefault().toString()
            } catch (ignored: Throwable) {}
            return locale
        }

        @JvmStatic
        fun getTimeZoneName(): String {
            var name = ""
            try {
                name = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            } catch (ignored: Throwable) {}
            return name
        }

        // Boot time in milliseconds, rounded down to whole seconds.
        @JvmStatic
        fun getUptime(): String {
            var result = ""
            try {
                // Wall-clock time minus time since boot gives the boot instant. Taking off the
                // remainder modulo 1000 drops the milliseconds, e.g. 1234567 becomes 1234000.
                val realtime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                result = "" + (realtime - realtime % 1000)
            } catch (ignored: Throwable) {}
            return result
        }

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getNetworkType(context: Context): String? {
            // Without the permission this returns "" rather than null, so callers can tell a
            // missing permission apart from an unknown network.
            if (lacksPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) return ""
            try {
                val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo ?: return null
                val type = networkInfo.type
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI"
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    val subtype = networkInfo.subtype
                    // Subtypes are grouped by generation. For example, NETWORK_TYPE_HSPAP gives
                    // "3G", while any mobile subtype not listed, such as NR, falls to "UNKNOW".
                    if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
                        subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
                        subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                        return "2G"
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                        subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_HSDPA ||
                        subtype == TelephonyManager.NETWORK_TYPE_HSUPA || subtype == TelephonyManager.NETWORK_TYPE_HSPA ||
                        subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || subtype == TelephonyManager.NETWORK_TYPE_EHRPD ||
                        subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
                        return "3G"
                    } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                        return "4G"
                    }
                    return "UNKNOW"
                }
            } catch (ignored: Throwable) {}
            return null
        }

        @JvmStatic
        fun getLockState(context: Context): String {
            try {
                val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // An unsecured keyguard reports "0:0" without touching any file.
                if (!keyguardManager.isKeyguardSecure) {
                    return "0:0"
                }
                var lastModified: Long = 0
                val lockFiles = arrayOf<String?>(
                        "/data/system/password.key",
                        "/data/system/gesture.key",
                        "/data/system/gatekeeper.password.key",
                        "/data/system/gatekeeper.gesture.key",
                        "/data/system/gatekeeper.pattern.key")
                for (path in lockFiles) {
                    // File.lastModified returns 0 for a missing or unreadable path, so the newest
                    // readable time wins. If none can be read, the result is "1:0".
                    var mTime: Long = -1
                    try {
                        mTime = File(path).lastModified()
                    } catch (ignored: Throwable) {}
                    lastModified = max(mTime, lastModified)
                }
                return "1:" + lastModified
            } catch (ignored: Throwable) {}
            return ""
        }

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getBatteryStatus(context: Context): String {
            try {
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                val stickyIntent: Intent?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Passing a null receiver only returns the current sticky battery intent. From
                    // Android 13 the call must state an export flag.
                    stickyIntent = context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED)
                } else {
                    stickyIntent = context.registerReceiver(null, filter)
                }
                // A null sticky intent throws here and is caught, giving "". The level is the raw
                // EXTRA_LEVEL, not divided by EXTRA_SCALE.
                val power = stickyIntent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val status = stickyIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // Full counts as charging, so a full battery at level 100 gives "1:100".
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL
                return (if (isCharging) "1" else "0") + ":" + power
            } catch (ignored: Throwable) {}
            return ""
        }

        @JvmStatic
        fun lacksPermission(context: Context, permission: String): Boolean {
            // Checks the app's own package, so anything other than granted, including an unknown
            // permission name, counts as lacking.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) !=
                    PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun getAvailableInternalStorage(): String {
            var result: Long = 0
            try {
                val stat = StatFs(Environment.getDataDirectory().path)
                // Widening to Long before multiplying keeps large volumes from overflowing Int.
                // For example, 4096-byte blocks times 30,000,000 blocks is about 1.2e11 bytes. A
                // failed StatFs leaves 0, which is still passed on below.
                result = stat.blockSize.toLong() * stat.availableBlocks
            } catch (ignored: Throwable) {}
            return com.tencent.mm.opensdk.modelbiz.a_2.j(result, "")
        }

        @JvmStatic
        fun getAvailableSdcardStorage(): String {
            var result: Long = 0
            try {
                // Same calculation as internal storage, but for the fixed /sdcard path.
                val stat = StatFs("/sdcard")
                result = stat.blockSize.toLong() * stat.availableBlocks
            } catch (ignored: Throwable) {}
            return com.tencent.mm.opensdk.modelbiz.a_2.j(result, "")
        }
    }
}

/**
 * Lets the class header name the lifecycle listener interface whose onStart and onStop this class
 * overrides.
 */
private typealias TitleBarListenerAlias = app.callback2.PageLifecycleListener
