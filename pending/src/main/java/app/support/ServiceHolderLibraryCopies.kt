// Library copies moved verbatim out of ServiceHolder.kt. ServiceHolder is
// constructed only by EditInputConnection (ClipData, flags), DispatchAdapter.startRecording and
// PanelActionHandler (permission callback) and MoodManageActivity (title-bar callback); nothing
// builds it with a kind code or IndicatorOptions or calls these members: a BouncyCastle provider
// holder, CameraX (OutputStorage, JPEG/YUV processing, encoder input buffer, ListFuture),
// zhpan indicator drawers, Crashlytics (cached settings, send-reports continuation), ProfileInstaller
// diagnostics, AppCompat menu and inflater callbacks, the Firebase analytics connector and a Glide
// model loader factory. The only readCachedSettings call, NotebookStyle.loadCachedSettings, is
// itself a never-called Crashlytics copy. This file stays in pending.
//
package app.support

import analytics.AnalyticsEventLogger
import concurrent.FutureResolver
import app.graphics.Painter
import futures.FutureCallback
import loader.ModelLoaderFactory
import menu.MenuPresenterCallback
import profile.ProfileDiagnosticsCallback
import progress.ProgressCallback
import progress.ProgressTarget
import tasks.SuccessContinuation

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.z_2
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.utils.ImageUtil
import androidx.profileinstaller.ProfileInstallReceiver
import cameraimage.ImageFrame
import cameraimage.Preconditions
import camerautil.ExifData
import camerautil.TransformUtils
import capture.InputPacket
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.h0_2
import com.google.android.gms.internal.measurement.w1_2
import concurrent.Completer
import connector.AnalyticsConnector
import connector.AnalyticsConnectorImpl
import crashlytics.CommonUtils
import crashlytics.CrashlyticsController
import crashlytics.SendReportsTask
import drawer.BaseIndicatorDrawer
import drawer.DefaultIndicatorDrawer
import drawer.VariantIndicatorDrawer
import encoder.BufferTerminationCallback
import encoder.EncoderInputBuffer
import encoder.MediaEncoder
import eventrules.AnalyticsEventRules
import exif.ExifInterface
import com.google.common.util.concurrent.Futures
import futures.ListFuture
import indicator.IndicatorOptions
import loader.ConverterModelLoader
import loader.DataConverter
import loader.ModelLoader
import loader.MultiModelLoaderFactory
import packet.Packet
import quirks.QuirkHolder
import recording.FileOutputOptions
import registry.EntryRegistry
import settings.AppSettings
import store.DataStore
import tasks.ResultTask
import tasks.Task
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.nio.Buffer
import java.security.Provider
import java.security.Security
import java.util.Arrays
import java.util.Objects


private class ServiceHolderLibraryCopy {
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
    constructor(indicatorOptions: IndicatorOptions) {
        initIndicator(indicatorOptions)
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
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val callback = (delegate as z_2).l.callback
        // The submenu is reported as handled even when there is no callback to notify.
        callback?.onMenuOpened(108, menu)
        return true
    }
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        return (delegate as LayoutInflater.Factory2).onCreateView(parent, name, context, attrs)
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
    override fun build(factory: MultiModelLoaderFactory): ModelLoader {
        // The factory argument is not used; every loader wraps the same converter.
        return ConverterModelLoader(1, delegate as DataConverter)
    }
    companion object {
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
    }
}
