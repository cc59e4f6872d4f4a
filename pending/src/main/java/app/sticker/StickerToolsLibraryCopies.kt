package app.sticker

import extractor.CardFooterClickListener
import extractor.ExportSettings
import extractor.ItemClickListener
import app.teltador.ImportProgressDialog
import app.common2.FlagProvider
import measurement.ActionHolder
import app.measurement.FlagRegistry
import imaging.CameraImage
import imaging.SafeImageReader
import insets.InsetsSnapshot
import insets.ViewSupport
import capture.CapturedImagePacket
import com.google.android.gms.internal.auth.m_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.Y3_2
import com.google.android.gms.internal.measurement.Z3_2
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.internal.measurement.i3
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.material.internal.D_2
import com.google.android.material.internal.E_2
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.lp.diary.time.lpsticker.StickerView
import androidx.media3.common.Format
import androidx.paging.F1_2
import androidx.paging.L1
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProcessingUtil
import drawtransform.StickerActionListener
import events.EventDialog
import labels.LabelSource
import modules.ModuleLoader
import modules.PropertyConverter
import navigation.ActivityStarter
import session.SessionLimits
import settings.ReportSettings
import settings.SettingsParser
import subtitle.ParserFactory
import subtitle.TextParser
import timeout.WatchdogTimeout
import tracking.EventTracker
import watchdog.WatchdogThread
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View

// Library internals (Play measurement flags, Okio AsyncTimeout watchdog, Crashlytics default settings and settings
// transform, media3 subtitle/extractor factories, DynamiteModule version policy, Paging, CameraX image conversion,
// Material insets padding) moved verbatim out of StickerTools: only kind 3 is constructed (DigestRegistry); the
// settings members are called only from other Crashlytics copies (NotebookStyle settings constructor, DispatchAdapter).
private class StickerToolsLibraryCopies(@JvmField val kind: Int) : D_2, CardFooterClickListener, LabelSource,
    SettingsParser, EventTracker, F1_2, PropertyConverter, ParserFactory, ActionHolder {

    companion object {

        @JvmField
        val boolFlagFirst = StickerTools(19)

        @JvmField
        val longFlagFirst = StickerTools(20)

        @JvmField
        val longFlagSecond = StickerTools(21)

        @JvmField
        val stringFlagFirst = StickerTools(22)

        @JvmField
        val stringFlagSecond = StickerTools(23)

        @JvmField
        val boolFlagSecond = StickerTools(24)

        @JvmField
        val boolFlagDefault = StickerTools(25)

        /**
         * Starts the watchdog thread if needed and inserts the node into the list,
         * which is kept sorted by the time at which each node times out.
         */
        @JvmStatic
        fun scheduleTimeout(node: WatchdogTimeout, timeoutNanos: Long, hasDeadline: Boolean) {
            val lock = WatchdogTimeout.lock
            lock.lock()
            try {
                // The head is a sentinel that never times out itself. The watchdog is a daemon thread,
                // so it never keeps the process alive.
                if (WatchdogTimeout.head == null) {
                    WatchdogTimeout.head = WatchdogTimeout()
                    val thread = WatchdogThread("Okio Watchdog")
                    thread.isDaemon = true
                    thread.start()
                }
                val now = System.nanoTime()
                if (timeoutNanos != 0L && hasDeadline) {
                    // timeoutAt is the earlier of the relative timeout and the deadline. For example,
                    // a 5 s timeout with a deadline 3 s away gives now + 3 s.
                    node.timeoutAt = Math.min(timeoutNanos, node.deadlineNanoTime() - now) + now
                } else if (timeoutNanos != 0L) {
                    node.timeoutAt = timeoutNanos + now
                } else {
                    // At least one limit is required. A zero timeout with no deadline has nothing to
                    // schedule, so it fails.
                    if (!hasDeadline) {
                        throw AssertionError()
                    }
                    node.timeoutAt = node.deadlineNanoTime()
                }
                // Positions are compared as offsets from now rather than as raw nanoTime values. Only
                // differences between nanoTime readings are meaningful.
                val remainingNanos = node.timeoutAt - now
                var prev = WatchdogTimeout.head!!
                var next: WatchdogTimeout?
                while (true) {
                    next = prev.next
                    // The strict comparison places the node after any entry with an equal time, so
                    // ties fire in insertion order.
                    if (next == null || remainingNanos < next.timeoutAt - now) {
                        break
                    }
                    prev = next
                }
                node.next = next
                prev.next = node
                if (prev === WatchdogTimeout.head) {
                    // The new node is first in line, so wake the watchdog to recompute its wait.
                    WatchdogTimeout.condition.signal()
                }
            } finally {
                lock.unlock()
            }
        }

        /**
         * Removes and returns the node at the head of the list once it has timed out.
         * Returns the head itself when the list stayed empty for the whole idle period,
         * and null when it waited without anything timing out.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): WatchdogTimeout? {
            val node = WatchdogTimeout.head!!.next
            // An empty list waits for one idle period. The head is returned only if the list is
            // still empty and the full period really elapsed; an early wake-up returns null.
            if (node == null) {
                val startNanos = System.nanoTime()
                WatchdogTimeout.condition.await(WatchdogTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                if (WatchdogTimeout.head!!.next == null &&
                    System.nanoTime() - startNanos >= WatchdogTimeout.idleTimeoutNanos
                ) {
                    return WatchdogTimeout.head
                }
                return null
            }
            val now = System.nanoTime()
            val waitNanos = node.timeoutAt - now
            // A head node that is not yet due means waiting and returning null. The caller must
            // call again, because another node may have been inserted ahead while waiting.
            if (waitNanos > 0L) {
                WatchdogTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // The node is unlinked before it is returned, so each timeout is handed out at most
            // once.
            WatchdogTimeout.head!!.next = node.next
            node.next = null
            node.state = 2
            return node
        }

        @JvmStatic
        fun createDefaultConfig(provider: FlagProvider): ReportSettings {
            val sessionLimits = SessionLimits(8, 1)
            val options = EventDialog(true, false, false)
            // The settings expire one hour after creation: 60 × 60 × 1000 = 3,600,000 ms.
            val expiresAtMillis = System.currentTimeMillis() + 60 * 60 * 1000
            return ReportSettings(expiresAtMillis, sessionLimits, options, 10.0, 1.2, 60)
        }
    }

    /**
     * The kind value chosen in the companion selects which flag is read. Any kind other than 19–24
     * falls through to the last branch.
     */
    override fun getFlagValue(): Any? = when (kind) {
        19 -> {
            val registered = FlagRegistry.registeredFlags
            val holder = Y3_2.b.a.a as Z3_2
            a4_2.a.b() as Boolean
        }

        20 -> {
            val registered = FlagRegistry.registeredFlags
            Q2_2.b.get()
            S2_2.U.b() as Long
        }

        21 -> {
            val registered = FlagRegistry.registeredFlags
            Q2_2.b.get()
            S2_2.z.b() as Long
        }

        22 -> {
            val registered = FlagRegistry.registeredFlags
            Q2_2.b.get()
            S2_2.g.b() as String?
        }

        23 -> {
            val registered = FlagRegistry.registeredFlags
            Q2_2.b.get()
            S2_2.a0.b() as String?
        }

        24 -> {
            val registered = FlagRegistry.registeredFlags
            val holder = i3.b.a.a as j3_2
            k3_2.a.b() as Boolean
        }

        else -> {
            val registered = FlagRegistry.registeredFlags
            D3_2.b.get()
            F3_2.b.b() as Boolean
        }
    }

    override fun rejectOperation(settings: ExportSettings) {
        throw UnsupportedOperationException()
    }

    override fun parseConfig(provider: FlagProvider, json: JSONObject): ReportSettings {
        // The JSON is ignored, so every call yields fresh default settings.
        return createDefaultConfig(provider)
    }

    override fun getPriority(format: Format): Int {
        return 1
    }

    override fun readRemoteFlag(context: Context?, s: String?, z: Boolean): Int {
        return ModuleLoader.getRemoteVersion(context, s, z)
    }

    override fun readStringFlag(context: Context?, s: String?): Int {
        return ModuleLoader.getLocalVersion(context, s)
    }

    override fun createParser(
        outputFormat: Format
    ): TextParser {
        throw IllegalStateException(
            "This SubtitleParser.Factory doesn't support any formats."
        )
    }

    /**
     * No format is supported, which matches createParser always throwing.
     */
    override fun supportsFormat(format: Format): Boolean {
        return false
    }

    override fun rejectAction() {
        throw UnsupportedOperationException()
    }

    override fun k(l: L1) {
    }

    override fun createOutput(i: Int, i2: Int): ItemClickListener {
        throw UnsupportedOperationException()
    }

    @Throws(Exception::class)
    fun convertToBitmap(imageProxy: Any?): Any {
        val image = imageProxy as CapturedImagePacket
        val imageFormat = image.format
        var imageNoCrop: SafeImageReader? = null
        val source = image.source
        val rotationDegrees = image.rotationDegrees

        try {
            return when (imageFormat) {
                ImageFormat.JPEG, ImageFormat.JPEG_R -> {
                    val jpegImage = source as CameraImage
                    val decoded = androidx.camera.core.internal.utils.a_2
                        .a(jpegImage)
                        .also { jpegImage.close() }
                    val matrix = Matrix()
                    // JPEG data is decoded unrotated, so the rotation is applied here. The filter
                    // flag smooths the resampled pixels.
                    matrix.postRotate(rotationDegrees.toFloat())
                    Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                }

                ImageFormat.YUV_420_888 -> {
                    val yuvImage = source as CameraImage
                    // Width and height swap when the image is turned by 90 or 270 degrees.
                    val swapSides = rotationDegrees % 180 != 0
                    val reader = SafeImageReader(
                        m_2.m(
                            if (swapSides)
                                yuvImage.height
                            else
                                yuvImage.width,
                            if (swapSides)
                                yuvImage.width
                            else
                                yuvImage.height,
                            1,
                            2
                        )
                    )
                    imageNoCrop = reader

                    val rgbImage = ImageProcessingUtil.c(
                        yuvImage,
                        reader,
                        ByteBuffer.allocateDirect(
                            yuvImage.width * yuvImage.height * 4
                        ),
                        rotationDegrees,
                        false
                    )
                    // The camera image is closed as soon as conversion ends. The reader is closed
                    // in the finally block, even when conversion throws.
                    yuvImage.close()

                    // A null result means the conversion failed. It is reported as a capture error
                    // rather than returned.
                    if (rgbImage == null) {
                        throw ImageCaptureException(
                            0,
                            "Can't covert YUV to RGB",
                            null
                        )
                    } else {
                        androidx.camera.core.internal.utils.a_2
                            .a(rgbImage)
                            .also { rgbImage.close() }
                    }
                }

                else -> throw IllegalArgumentException("Invalid postview image format : $imageFormat")
            }
        } catch (e: UnsupportedOperationException) {
            // Only UnsupportedOperationException is rewrapped, labelled by source format. The
            // IllegalArgumentException for other formats passes through unchanged.
            throw ImageCaptureException(
                0,
                "Can't convert ${if (imageFormat == ImageFormat.YUV_420_888) "YUV" else "JPEG"} to bitmap",
                e
            )
        } finally {
            imageNoCrop?.close()
        }
    }

    override fun getLabel(): String = "port"

    /**
     * Adds the bottom inset to the bottom padding and the side insets to the start and
     * end padding, swapping left and right for right-to-left layouts.
     */
    override fun z(view: View, insets: InsetsSnapshot, padding: E_2): InsetsSnapshot {
        // d is the bottom padding. The bottom inset is added to the existing value rather than
        // replacing it.
        padding.d = insets.bottomInset() + padding.d
        val viewMap = ViewSupport.viewMap
        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val left = insets.leftInset()
        val right = insets.rightInset()
        // a is start padding and c is end padding. In a right-to-left layout the start side is the
        // right edge, so the insets swap. For example, left 10 and right 0 add 10 to a in
        // left-to-right and 10 to c in right-to-left.
        padding.a += if (isRtl) right else left
        padding.c += if (isRtl) left else right
        view.setPaddingRelative(padding.a, padding.b, padding.c, padding.d)
        // The insets are returned unchanged, so other views still receive them.
        return insets
    }

}
