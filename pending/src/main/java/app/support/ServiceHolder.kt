package app.support

import analytics.AnalyticsEventLogger
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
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
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.ContentInfo
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.z_2
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.utils.ImageUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.profileinstaller.ProfileInstallReceiver
import app.panel.RichTextPanel
import app.panel.SoundRecordFragment
import callbacks.PanelCallback
import cameraimage.ImageFrame
import cameraimage.Preconditions
import camerautil.ContextUtils
import camerautil.ExifData
import camerautil.TransformUtils
import capture.InputPacket
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.h0_2
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import concurrent.Completer
import concurrent.FutureResolver
import connector.AnalyticsConnector
import connector.AnalyticsConnectorImpl
import contentcompat.ContentInfoApi31
import contentimpl.ContentInfoWrapper
import contentinfo.ContentInfoBuilderCompat
import contentinfo.ContentInfoCompat
import crashlytics.CommonUtils
import crashlytics.CrashlyticsController
import crashlytics.SendReportsTask
import diary.ParseErrorInfo
import diary.ParseErrorRegistry
import drawer.BaseIndicatorDrawer
import drawer.DefaultIndicatorDrawer
import app.graphics.Painter
import drawer.VariantIndicatorDrawer
import encoder.BufferTerminationCallback
import encoder.EncoderInputBuffer
import encoder.MediaEncoder
import eventrules.AnalyticsEventRules
import exif.ExifInterface
import futures.FutureCallback
import com.google.common.util.concurrent.Futures
import futures.ListFuture
import indicator.IndicatorOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loader.ConverterModelLoader
import loader.DataConverter
import loader.ModelLoader
import loader.ModelLoaderFactory
import loader.MultiModelLoaderFactory
import lockprefs.LockPrefs
import lockstore.LockStore
import menu.MenuPresenterCallback
import moodtask.CreateMoodJob
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONObject
import packet.Packet
import pattern.PatternResultListener
import permission.PermissionResultListener
import popup.ProgressPopup
import profile.ProfileDiagnosticsCallback
import progress.ProgressCallback
import progress.ProgressSource
import progress.ProgressTarget
import progressdispatch.ProgressDispatch
import progresshost.ProgressHost
import progressui.ProgressUpdateListener
import quirks.QuirkHolder
import recording.FileOutputOptions
import registry.EntryRegistry
import reporting.ReportService
import settings.AppSettings
import store.DataStore
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as OnSwitchChangedListener
import tasks.ResultTask
import tasks.SuccessContinuation
import tasks.Task
import timeline.TimedEntry
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.Serializable
import java.nio.Buffer
import java.security.Provider
import java.security.Security
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import kotlin.math.max

open class ServiceHolder : ViewInflaterFactory, Painter, ProgressTarget, FutureResolver,
    ProfileDiagnosticsCallback, AnalyticsEventLogger, ContentInfoBuilderCompat, SuccessContinuation,
    PatternResultListener, PermissionResultListener, ProgressCallback, OnSwitchChangedListener,
    ModelLoaderFactory, ProgressUpdateListener, FutureCallback,
    TitleBarListenerAlias, MenuPresenterCallback {

    @JvmField
    var delegate: Any? = null

    constructor(kind: Int) {
        // The kind code picks the delegate type, and every later method casts delegate to its own
        // expected type. A holder built with one kind must only receive the calls that match it,
        // or the cast throws ClassCastException.
        delegate = when (kind) {
            6 -> DataStore()
            16 -> LinkedHashMap<Any?, Any?>()
            18 -> EntryRegistry()
            19 -> DataConverter(7)
            else -> {
                // Prefer the registered "BC" provider, otherwise fall back to one shared instance.
                var provider: Provider? = null
                // The lookup and the lazy creation share one lock, so at most one fallback
                // provider is ever built even when several holders are constructed at once.
                synchronized(ServiceHolder::class.java) {
                    provider = Security.getProvider("BC")
                    // A registered "BC" provider is used as is only when it really is a
                    // BouncyCastleProvider; anything else under that name is passed over for the
                    // shared instance.
                    if (provider !is BouncyCastleProvider) {
                        if (bouncyCastleProvider == null) {
                            bouncyCastleProvider = BouncyCastleProvider()
                        }
                        provider = bouncyCastleProvider
                    }
                }
                provider as BouncyCastleProvider
            }
        }
    }

    constructor(value: Any?) {
        delegate = value
    }

    constructor(indicatorOptions: IndicatorOptions) {
        initIndicator(indicatorOptions)
    }

    constructor(data: ClipData, flags: Int) {
        delegate = ContentInfoApi31.createBuilder(data, flags)
    }

    constructor()

    override fun onPermissionResult(grantedList: ArrayList<*>, deniedList: ArrayList<*>) {
        // The recorder opens only when no permission was denied, and only from an
        // AppCompatActivity host; any other host does nothing.
        if (deniedList.isEmpty()) {
            val panel = delegate as RichTextPanel
            val context = panel.context
            val activity = ContextUtils.getActivity(context)
            val fragmentActivity: FragmentActivity? = if (activity is AppCompatActivity) {
                activity
            } else {
                null
            }
            if (fragmentActivity != null) {
                val callback = PanelCallback(panel, 6, fragmentActivity)
                val fragment = SoundRecordFragment()
                fragment.callback = callback
                // showNow commits synchronously, so the fragment is already attached when the
                // panel stores its reference.
                fragment.showNow(fragmentActivity.supportFragmentManager, "SoundRecordFragment")
                panel.soundRecordFragment = fragment
            }
        }
    }

    fun getAvailableBytes(): Long {
        // A null options value raises AssertionError, which is not a RuntimeException, so it
        // escapes the catch instead of returning Long.MAX_VALUE.
        val options = delegate as FileOutputOptions?
        try {
            if (options == null) {
                throw AssertionError("Unknown OutputOptions: $options")
            }
            // A file with no parent directory throws NullPointerException here; it is caught below
            // like a StatFs failure.
            val parentFile = options.internalOptions.file.parentFile!!
            val path = parentFile.path
            return StatFs(path).availableBytes
        } catch (e: RuntimeException) {
            w1_2.H("OutputStorageImpl", "Fail to access the available bytes.", e)
            // When the free space cannot be read, the result is "unlimited" rather than zero, so a
            // failed lookup never looks like a full disk.
            return Long.MAX_VALUE
        }
    }

    // --- 1. initIndicator ---
    fun initIndicator(indicatorOptions: IndicatorOptions) {
        // Style 2 and style 4 share one drawer class with variant 0 or 1. Every other style falls
        // back to the default drawer.
        delegate = when (indicatorOptions.style) {
            2 -> VariantIndicatorDrawer(indicatorOptions, 0)
            4 -> VariantIndicatorDrawer(indicatorOptions, 1)
            else -> DefaultIndicatorDrawer(indicatorOptions)
        }
    }

    // --- 2. Diary HTML 解析错误 ---
    fun reportHtmlParseError(error: Exception, originalContent: String, fallbackContent: String) {
        val diary = delegate as Diary
        val content = "HTML\u89e3\u6790\u5931\u8d25 - \u65e5\u8bb0UUID: " + diary.uuid +
                ", \u539f\u59cb\u5185\u5bb9\u957f\u5ea6: " + originalContent.length +
                ", \u515c\u5e95\u5185\u5bb9: " + fallbackContent + ", \u5f02\u5e38: " + error.message
        Log.e(
            "DataPresenter",
            Thread.currentThread().name + ":" + content + " localizedMessage:" + error.localizedMessage
        )
        val errors = ParseErrorRegistry.errors
        val errorInfo = ParseErrorInfo(diary, originalContent, fallbackContent, error)
        // Only the first failure for a diary is uploaded; later ones just replace the stored info.
        if (errors[diary.uuid] == null) {
            errors[diary.uuid] = errorInfo
            // An upload failure is swallowed, but the entry is already stored, so this diary's
            // error will not be uploaded again.
            try {
                ReportService.getInstance().uploadError(error)
            } catch (ignored: Exception) {}
            return
        }
        errors[diary.uuid] = errorInfo
    }

    fun processJpeg(inputPacket: InputPacket, format: Int): Packet {
        val packet = inputPacket.packet
        val image = packet.data as ImageFrame
        val quirk = (delegate as QuirkHolder).quirk as IncorrectJpegMetadataQuirk?
        var start = 0
        var bytes: ByteArray
        if (quirk != null) {
            // The whole capacity is copied, not just up to the limit. rewind makes the read begin
            // at position 0 whatever the buffer's current position.
            val buffer = image.planes()[0].buffer()
            val capacity = buffer.capacity()
            bytes = ByteArray(capacity)
            (buffer as Buffer).rewind()
            buffer.get(bytes)
            var searchIndex = 2
            var markerIndex = 2
            while (true) {
                // Walk the JPEG segments until the start-of-scan marker (FF DA) is reached.
                if (markerIndex + 4 <= capacity && bytes[markerIndex] == (-1).toByte()) {
                    if (bytes[markerIndex + 1] != (-38).toByte()) {
                        // The two bytes after the marker are a big-endian segment length that
                        // counts itself but not the marker. For example, FF E1 00 10 moves the
                        // index forward by 16 + 2 = 18 bytes.
                        markerIndex += (((bytes[markerIndex + 2].toInt() and 0xff) shl 8) or
                                (bytes[markerIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    // The header is broken: look for a later start-of-image marker (FF D8).
                    while (true) {
                        val next = searchIndex + 1
                        if (next > capacity) {
                            start = -1
                            break
                        }
                        if (bytes[searchIndex] == (-1).toByte() && bytes[next] == (-40).toByte()) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    // No later start-of-image marker exists, so the full untrimmed copy is kept.
                    if (start == -1) {
                        break
                    }
                }
                // When the scan marker is found, start is still 0, so this only trims the copy to
                // the buffer limit. After a broken header it also drops every byte before the
                // later start-of-image marker.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit())
                break
            }
        } else {
            val buffer = image.planes()[0].buffer()
            bytes = ByteArray(buffer.capacity())
            (buffer as Buffer).rewind()
            buffer.get(bytes)
        }
        val exif = packet.exif
        // A packet without Exif data fails here with NullPointerException rather than producing a
        // Packet with null Exif.
        Objects.requireNonNull(exif)
        return Packet(
            bytes, exif, format, packet.size, packet.cropRect, packet.rotationDegrees,
            packet.sensorToBufferTransform, packet.cameraCaptureResult
        )
    }

    fun readCachedSettings(): JSONObject? {
        // Levels 3 and 2 are DEBUG and VERBOSE, so these messages cost nothing unless that tag's
        // logging is turned up.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var stream: FileInputStream? = null
        try {
            val file = delegate as File
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            }
            stream = FileInputStream(file)
            val settings = CommonUtils.streamToString(stream)
            return JSONObject(settings)
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            return null
        } finally {
            // This also runs when the file did not exist and stream is still null.
            CommonUtils.closeOrLog(stream, "Error while closing settings cache file.")
        }
    }

    override fun onSuccess(result: Any?) {
        val inputBuffer = result as EncoderInputBuffer
        val encoder = delegate as MediaEncoder
        // Presentation time is in microseconds from the encoder's timebase. Only non-video
        // encoders adjust it, and the result must not be negative.
        var presentationTimeUs = encoder.timebase.uptimeUs()
        val bufferEncoder = inputBuffer.encoder
        if (!bufferEncoder.isVideoEncoder) {
            presentationTimeUs = bufferEncoder.adjustPresentationTime(presentationTimeUs)
        }
        if (inputBuffer.terminated.get()) {
            throw IllegalStateException("The buffer is submitted or canceled.")
        }
        Preconditions.checkArgument(presentationTimeUs >= 0L)
        inputBuffer.presentationTimeUs = presentationTimeUs
        if (inputBuffer.terminated.get()) {
            throw IllegalStateException("The buffer is submitted or canceled.")
        }
        // Setting this makes the queue call below pass flag 4, so this buffer is queued as the
        // end-of-stream marker.
        inputBuffer.endOfStream = true
        val completer = inputBuffer.terminationCompleter
        val byteBuffer: Buffer = inputBuffer.byteBuffer
        // getAndSet makes the queue happen at most once: if the buffer was already submitted or
        // cancelled between the checks above and here, nothing is queued and the completer is left
        // alone.
        if (!inputBuffer.terminated.getAndSet(true)) {
            try {
                inputBuffer.mediaCodec.queueInputBuffer(
                    inputBuffer.bufferIndex, byteBuffer.position(), byteBuffer.limit(),
                    inputBuffer.presentationTimeUs, if (inputBuffer.endOfStream) 4 else 0
                )
                completer.set(null)
            } catch (e: IllegalStateException) {
                completer.setException(e)
            }
        }
        // The termination callback still runs if the returned future is cancelled, because
        // cancellation is not propagated back to the buffer's own future.
        Futures.addCallback(
            Futures.nonCancellationPropagating(inputBuffer.terminationFuture),
            BufferTerminationCallback(0, this),
            encoder.executor
        )
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        (delegate as z_2).s(menu)
    }

    override fun build(): ContentInfoCompat {
        return ContentInfoCompat(ContentInfoWrapper((delegate as ContentInfo.Builder).build()))
    }

    override fun onResultReceived(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 count as failures and are logged as errors with data treated as
        // the Throwable. Unlisted codes such as 9 log an empty message. The result code is
        // forwarded in every case.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi31.setExtras(delegate as ContentInfo.Builder, extras)
    }

    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        val activity = delegate as LockManagerActivity
        // Turning the switch on with no lock saved starts gesture setup and returns early. Turning
        // it off clears both the lock type and the secret before the views are refreshed.
        if (isChecked) {
            if (!LockPrefs.hasLockSet()) {
                activity.refreshLockViews()
                activity.startLockSetup(LockType.GESTURE)
                return
            }
        } else {
            LockStore.clearLockType()
            LockStore.clearLockSecret()
        }
        activity.refreshLockViews()
    }

    override fun draw(canvas: Canvas) {
        val drawer: Painter = delegate as BaseIndicatorDrawer
        drawer.draw(canvas)
    }

    override fun onFailure(error: Throwable) {
        (delegate as MediaEncoder).handleEncodeError(0, "Unable to acquire InputBuffer.", error)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun attachCompleter(completer: Completer): Any? {
        val listFuture = delegate as ListFuture
        // A completer can be attached only once; a second attach fails the state check before the
        // field is overwritten.
        Preconditions.checkState("The result can only set once!", listFuture.completer == null)
        listFuture.completer = completer
        return "ListFuture[$this]"
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi31.setLinkUri(delegate as ContentInfo.Builder, uri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi31.setFlags(delegate as ContentInfo.Builder, flags)
    }

    override fun onStop() {
        (delegate as MoodManageActivity).finish()
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val callback = (delegate as z_2).l.callback
        // The submenu is reported as handled even when there is no callback to notify.
        callback?.onMenuOpened(108, menu)
        return true
    }

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        return (delegate as LayoutInflater.Factory2).onCreateView(parent, name, context, attrs)
    }

    override fun onStart() {
        val activity = delegate as MoodManageActivity
        Log.i("MoodManageActivity", Thread.currentThread().name + ":\u521b\u5efa\u5fc3\u60c5")
        // Mood creation runs on the IO dispatcher and is tied to the activity's lifecycle, so it
        // is cancelled if the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO, block = CreateMoodJob(activity, null))
    }

    override fun onProgressChanged(progress: Float, source: ProgressSource) {
        ProgressDispatch.dispatch(this, progress)
    }

    override fun logEvent(params: Bundle) {
        val connector = (delegate as AnalyticsConnector) as AnalyticsConnectorImpl
        if (!AnalyticsEventRules.blockedOrigins.contains("clx") &&
            !AnalyticsEventRules.blockedEventNames.contains("_ae")
        ) {
            val blockedParams = AnalyticsEventRules.blockedParamKeys
            val size = blockedParams.size
            // If any blocked parameter key is present, the whole event is dropped rather than
            // stripped. The "_r" entry is added only after this check.
            for (index in 0 until size) {
                if (params.containsKey(blockedParams[index] as String)) {
                    return
                }
            }
            params.putLong("_r", 1L)
            val measurement = connector.appMeasurementSdk.a as h0_2
            measurement.a(U_2(measurement, "clx", "_ae", params, 1))
        }
    }

    override fun then(value: Any?): ResultTask {
        // Null settings end the chain with a task whose result is null. Otherwise the
        // app-exception logging task and the report-sending task are combined into one.
        if (value as AppSettings? == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return W1_2.I(null)
        }
        val controller = (delegate as SendReportsTask).controller
        return W1_2.X(
            Arrays.asList<Task>(
                CrashlyticsController.logAppExceptionEvents(controller),
                controller.reportingCoordinator.sendReports(controller.backgroundWorker.executor, null)
            )
        )
    }

    fun addEntry(entry: TimedEntry) {
        val timestamps = entry.timestamps
        // Entries are keyed by their first timestamp, and the first entry stored for a key wins.
        // Entries with no timestamps are ignored.
        if (timestamps.size > 0) {
            @Suppress("UNCHECKED_CAST")
            val entries = delegate as LinkedHashMap<Any?, Any?>
            if (!entries.containsKey(timestamps[0])) {
                entries[entry.timestamps[0]] = entry
            }
        }
    }

    override fun onProgressUpdate(progress: Float) {
        val host = delegate as ProgressHost
        if ((host.progressPopup as ProgressPopup).isShowing) {
            // Values outside [0, 1) (and NaN) clear the shown progress.
            val value: Float? = if (!(progress >= 0.0f) || !(progress < 1.0f)) null else progress
            val popup = host.progressPopup as ProgressPopup
            popup.progress = value
            if (popup.isShowing) {
                popup.refresh()
            }
        }
    }

    @Throws(Exception::class)
    fun processPacket(input: Any?): Any {
        val inputPacket = input as InputPacket
        val packet = inputPacket.packet
        // The image is closed in every case, including the unexpected-format throw and encoder
        // failures, so callers must not use packet.data after this returns.
        try {
            val format = packet.format
            // Format 35 is re-encoded from YUV. Formats 256 and 4101 are already compressed and
            // only go through the JPEG header check.
            return if (format != 35) {
                if (format != 256 && format != 4101) {
                    throw IllegalArgumentException("Unexpected format: $format")
                }
                processJpeg(inputPacket, format)
            } else {
                encodeYuvToJpeg(inputPacket)
            }
        } finally {
            (packet.data as ImageFrame).close()
        }
    }

    override fun onPatternResult(success: Boolean) {
        if (success) {
            (delegate as PatternLockActivity).onPatternVerified()
        }
    }

    override fun build(factory: MultiModelLoaderFactory): ModelLoader {
        // The factory argument is not used; every loader wraps the same converter.
        return ConverterModelLoader(1, delegate as DataConverter)
    }

    // --- 3. Context 系统信息收集 ---
    companion object {
        @JvmField
        @Volatile
        var bouncyCastleProvider: BouncyCastleProvider? = null

        /**
         * This shared instance is built with the no-argument constructor, so its delegate is null
         * and any method that casts delegate fails on it.
         */
        @JvmField
        val INSTANCE = ServiceHolder()

        @JvmStatic
        fun getAirplaneMode(context: Context): String {
            var enabled = false
            try {
                // Any failure reads as airplane mode off, so the result is always "1" or "0".
                val mode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
                enabled = mode == 1
            } catch (ignored: Throwable) {}
            return if (enabled) "1" else "0"
        }

        @JvmStatic
        fun getAudioVolumes(context: Context): String {
            val json = JSONObject()
            // All volumes are read before anything is put, so a failure on any read leaves the
            // JSON empty and the result is "{}".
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
            var result = ""
            var fr: FileReader? = null
            var bufferedReader: BufferedReader? = null
            try {
                fr = FileReader("/proc/cpuinfo")
                bufferedReader = BufferedReader(fr)
                // Only the first line is read, and the value is whatever follows its first colon
                // and the whitespace after it. For example, "processor\t: 0" gives "0". A line
                // without a colon, or an empty file, gives "".
                val text = bufferedReader.readLine()
                val array = text.split(":\\s+".toRegex(), limit = 2).toTypedArray()
                if (array.size > 1) {
                    result = array[1]
                }
            } catch (e: Throwable) {}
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
                // This is the short standard-time name, even while daylight time is in effect.
                name = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            } catch (ignored: Throwable) {}
            return name
        }

        // Boot time in milliseconds, rounded down to whole seconds.
        @JvmStatic
        fun getUptime(): String {
            var result = ""
            try {
                // Wall-clock time minus time since boot gives the boot moment. For example,
                // 98,765,432 is rounded down to 98,765,000.
                val realtime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                result = "" + (realtime - realtime % 1000)
            } catch (ignored: Throwable) {}
            return result
        }

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getNetworkType(context: Context): String? {
            // The empty string means the permission is missing. Null means there is no active
            // network, the type is neither Wi-Fi nor mobile, or the lookup failed.
            if (lacksPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) return ""
            try {
                val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo ?: return null
                val type = networkInfo.type
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI"
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    val subtype = networkInfo.subtype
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
                    // This spelling is part of the returned values, so consumers may match on it
                    // exactly.
                    return "UNKNOW"
                }
            } catch (ignored: Throwable) {}
            return null
        }

        @JvmStatic
        fun getLockState(context: Context): String {
            try {
                val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // "0:0" means there is no secure lock screen. Otherwise the result is "1:"
                // followed by the newest modification time among the listed files. lastModified
                // gives 0 for files it cannot read, so "1:0" is possible. Any other failure gives
                // "".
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

        @JvmStatic
        @Throws(ImageCaptureException::class)
        fun encodeYuvToJpeg(inputPacket: InputPacket): Packet {
            val packet = inputPacket.packet
            val image = packet.data as ImageFrame
            val cropRect = packet.cropRect
            val jpegBytes: ByteArray
            try {
                // Cropping and rotation are applied during encoding, so the output is sized to the
                // crop rectangle.
                jpegBytes = androidx.camera.core.internal.utils.a_2.d(
                    image, cropRect, inputPacket.jpegQuality, packet.rotationDegrees
                )
            } catch (e: ImageUtil.CodecFailedException) {
                // Encoder failures and Exif failures are reported with different error codes, 1
                // and 0, so callers can tell them apart.
                throw ImageCaptureException(1, "Failed to encode the image to JPEG.", e)
            }
            val exifData: ExifData
            try {
                val stream = ByteArrayInputStream(jpegBytes)
                exifData = ExifData(ExifInterface(stream))
            } catch (e: IOException) {
                throw ImageCaptureException(0, "Failed to extract Exif from YUV-generated JPEG", e)
            }
            // The new crop rectangle covers the whole output image because the pixels outside the
            // old crop are already gone.
            val size = Size(cropRect.width(), cropRect.height())
            val rect = Rect(0, 0, cropRect.width(), cropRect.height())
            val sensorToBuffer = packet.sensorToBufferTransform
            val normalizedRect = TransformUtils.NORMALIZED_RECT
            val matrix = Matrix(sensorToBuffer)
            // The encoded JPEG starts at the crop origin.
            matrix.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            return Packet(
                jpegBytes, exifData, 256, size, rect, packet.rotationDegrees, matrix,
                packet.cameraCaptureResult
            )
        }

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getBatteryStatus(context: Context): String {
            try {
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                val stickyIntent: Intent?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Passing a null receiver only reads the current sticky battery broadcast;
                    // nothing stays registered.
                    stickyIntent = context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED)
                } else {
                    stickyIntent = context.registerReceiver(null, filter)
                }
                val power = stickyIntent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val status = stickyIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery counts as charging. The result looks like "1:85", and a missing
                // level extra shows as -1. A null intent throws and gives "".
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL
                return (if (isCharging) "1" else "0") + ":" + power
            } catch (ignored: Throwable) {}
            return ""
        }

        @JvmStatic
        fun lacksPermission(context: Context, permission: String): Boolean {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) !=
                    PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun getAvailableInternalStorage(): String {
            var result: Long = 0
            try {
                val stat = StatFs(Environment.getDataDirectory().path)
                // The block size is widened to Long before multiplying, so large volumes do not
                // overflow Int. For example, 4096 × 1,000,000 = 4,096,000,000 is beyond
                // Int.MAX_VALUE.
                result = stat.blockSize.toLong() * stat.availableBlocks
            } catch (ignored: Throwable) {}
            return com.tencent.mm.opensdk.modelbiz.a_2.j(result, "")
        }

        @JvmStatic
        fun getAvailableSdcardStorage(): String {
            var result: Long = 0
            try {
                val stat = StatFs("/sdcard")
                result = stat.blockSize.toLong() * stat.availableBlocks
            } catch (ignored: Throwable) {}
            return com.tencent.mm.opensdk.modelbiz.a_2.j(result, "")
        }
    }
}

private typealias TitleBarListenerAlias = app.callback2.PageLifecycleListener
