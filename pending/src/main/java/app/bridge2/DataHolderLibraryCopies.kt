/*
 * Packs several unrelated roles into one class whose constructors each set a kind code and fill
 * the slots first, second, third and fourth with different objects. The roles are a keyed Bundle
 * persisted as JSON (kind 10), a cached per-quality encoder-profile lookup (kind 4), a segmented
 * bitmap-subtitle parser with reusable buffers (kind 9), a lock-guarded pair of D_2 objects (kind
 * 5), an AudioTrack with a routing listener (kind 11), and recorder audio callbacks (kind 3). Each
 * method casts the slots to the types that only one constructor stores, so it works only on an
 * instance built by that constructor; on any other instance the casts throw.
 */
package app.bridge2

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.AudioTrack
import android.media.MediaMuxer
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.EncoderProfilesProxy
import androidx.camera.video.internal.encoder.EncodeException
import androidx.media3.common.util.C_2
import androidx.media3.common.util.q_2
import androidx.paging.D_2
import androidx.paging.I1_2
import app.notebook.ui.BitmapLruCache
import app.notebook.ui.CoinBitmapDrawable
import app.notebook.ui.CoverConfiguration
import app.notebook.ui.ClosedCoverLoader
import app.notebook.ui.RenderConfigKey
import billing.HalfYearPeriod
import billing.OneYearPeriod
import billing.OtherPeriod
import billing.PermanentPeriod
import billing.ProductPeriod
import binding.RootProvider
import call.HttpCall
import callback.PairCallback
import callback.ResultCallback
import checks.Checks
import cloud.alvania.DriveRequest
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.w1_2
import com.lp.channel.china.pay.common.ProductType
import com.lp.channel.china.pay.data.ServerProductList
import com.lp.common.core.bean.MyResult
import com.lp.diff.common.data.ProductInfo
import com.squareup.moshi.JsonAdapter
import common.CommonUtils
import consumer.ErrorSink
import cue.SubtitleCue
import encoder.BufferedChunk
import encoder.EncodedChunk
import encoder.EncoderInfoFinder
import encoder.EncoderListener
import future.FutureCompleter
import http.HttpCallback
import http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lambda.HolderLambda
import lazyvalue.LazyValue
import measurement.Flags
import measurement.MeasurementService
import measurement.PreferenceStore
import notebook.Notebook
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import output.OutputListener
import paging.PagingController
import pgs.CueBuilder
import recorder.RecordingInfo
import recorder.VideoQuality
import recorder.VideoRecorder
import routing.RoutingListener
import subtitle.CueParser
import subtitle.ParseOptions
import subtitle.TimedCues
import kotlinx.coroutines.sync.Mutex
import tools.ToolsListener
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.Inflater

// Library internals (CameraX recorder/encoder profiles, media3 PGS parser and AudioTrack routing, Paging,
// Firebase measurement bundle store) moved verbatim out of DataHolder: no call site in the tree builds these kinds.
private class DataHolderLibraryCopies : EncoderListener, EncoderProfilesProvider, CueParser {
    /**
     * Records which constructor built the instance: 10, 4, 9, 5, 11 or 3.
     */
    val kind: Int
    /**
     * Depending on kind, holds the preferences key, the camera info, the input q_2 buffer, the
     * first D_2, the AudioTrack or the FutureCompleter.
     */
    val first: Any?
    val second: Any?
    var third: Any? = null
    /**
     * Depending on kind, holds the PreferenceStore, the per-quality cache, the Inflater (created
     * on the first parse), the lock, the routing listener or the VideoRecorder.
     */
    var fourth: Any? = null

    /**
     * Fails fast on a null store or an empty key. second keeps an empty Bundle that loadBundle
     * falls back to, and third stays null until the first load or save fills it.
     */
    constructor(store: PreferenceStore?, key: String?) {
        this.kind = 10
        Objects.requireNonNull(store)
        this.fourth = store
        Checks.checkNotEmpty(key)
        this.first = key
        this.second = Bundle()
    }

    /**
     * third holds a lazily built value that findQualityEncoder reads as the list of allowed sizes.
     * fourth is the per-quality cache, which also keeps null results so a quality with no profile
     * is not searched again.
     */
    constructor(cameraInfo: CameraInfoInternal, targetQualities: List<*>) {
        this.kind = 4
        this.first = cameraInfo
        this.second = targetQualities
        this.third = lazy(HolderLambda(26, this))
        this.fourth = LinkedHashMap<Int, EncoderProfilesProxy?>()
    }

    /**
     * Both q_2 buffers and the CueBuilder are reused by every parse call. first receives the input
     * and second the inflated data, while the Inflater in fourth is created on demand.
     */
    constructor() {
        this.kind = 9
        this.first = q_2()
        this.second = q_2()
        this.third = CueBuilder()
    }

    /**
     * Both D_2 objects are built from the same controller. fourth is the lock that withLock holds
     * while handing them to a callback.
     */
    constructor(controller: PagingController) {
        this.kind = 5
        this.first = D_2(controller)
        this.second = D_2(controller)
        this.fourth = ReentrantLock()
    }

    /**
     * The routing listener is registered on the AudioTrack during construction, on the handler
     * from C_2.k(null). Both are kept (handler in third, listener in fourth) for later use.
     */
    constructor(output: AudioTrack, listener: ToolsListener?) {
        this.kind = 11
        this.first = output
        this.second = listener
        val handler = C_2.k(null)
        this.third = handler
        val routingListener = RoutingListener(this)
        this.fourth = routingListener
        output.addOnRoutingChangedListener(routingListener, handler)
    }

    /**
     * All four slots are stored as given, even when null. The callbacks below cast them and will
     * throw if the matching one is null.
     */
    constructor(recorder: VideoRecorder?, completer: FutureCompleter?, errorSink: ErrorSink?, info: RecordingInfo?) {
        this.kind = 3
        this.fourth = recorder
        this.first = completer
        this.second = errorSink
        this.third = info
    }

    /**
     * Forwards the error only while the recorder has no audio error cause set. An encode error
     * that arrives after one is recorded is not passed on.
     */
    override fun onEncodeError(e: EncodeException) {
        if ((this.fourth as VideoRecorder).audioErrorCause == null) {
            (this.second as ErrorSink).accept(e)
        }
    }

    /**
     * Completes the completer with null.
     */
    override fun dispose() {
        (this.first as FutureCompleter).set(null)
    }

    /**
     * Every path closes encodedAudio once. The state-3 check closes it before throwing, the
     * no-muxer path closes it after queuing or dropping, and the write path closes it on success
     * and on failure.
     */
    override fun onAudioData(encodedAudio: EncodedChunk) {
        val recorder = this.fourth as VideoRecorder
        // Audio state 3 is treated here as audio being off, so encoded data arriving in that state
        // is an assertion failure.
        if (recorder.audioState == 3) {
            encodedAudio.close()
            throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
        }
        val muxer: MediaMuxer? = recorder.muxer
        val info = this.third as RecordingInfo
        // Without a muxer, audio is queued. The muxer is started as soon as a pending video chunk
        // also exists; otherwise the audio waits.
        if (muxer == null) {
            // Once the recorder is stopping, the chunk is dropped instead of queued.
            if (!recorder.stopping) {
                recorder.pendingAudio.enqueue(BufferedChunk(encodedAudio))
                if (recorder.pendingVideo != null) {
                    w1_2.k("Recorder", "Received audio data. Starting muxer...")
                    recorder.startMuxer(info)
                } else {
                    w1_2.k("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.")
                }
            } else {
                w1_2.k("Recorder", "Drop audio data since recording is stopping.")
            }
            encodedAudio.close()
            return
        }
        // On a write failure the original exception is rethrown, with any failure from closing the
        // chunk attached to it as suppressed.
        try {
            recorder.writeAudioData(encodedAudio, info)
        } catch (e: Throwable) {
            try {
                encodedAudio.close()
            } catch (suppressed: Throwable) {
                e.addSuppressed(suppressed)
            }
            throw e
        }
        encodedAudio.close()
    }

    /**
     * A quality counts as supported when findQualityEncoder yields a non-null result. Either
     * result is cached by that call.
     */
    override fun hasProfile(quality: Int): Boolean {
        return findQualityEncoder(quality) != null
    }

    override fun setListener(listener: OutputListener) {
        (this.fourth as VideoRecorder).outputListener = listener
    }

    /**
     * Walks sections, each made of a type read with z(), a length read with G() and a payload.
     * Types 20, 21 and 22 fill the CueBuilder, and type 128 turns a complete builder into one
     * bitmap cue. All cues from one call are emitted together at the end. The input buffer, the
     * builder and the Inflater are shared by all calls on the instance, so calls must not overlap.
     */
    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        options: ParseOptions,
        output: androidx.media3.common.util.f<TimedCues>
    ) {
        // The shared input buffer is reloaded from data on every call, so nothing read by an
        // earlier call stays in it.
        val buffer = this.first as q_2
        buffer.K(offset + length, data)
        buffer.M(offset)
        if (this.fourth == null) {
            this.fourth = Inflater()
        }
        val inflater = this.fourth as Inflater
        // A leading 0x78 marks zlib-compressed data.
        if (buffer.a() > 0 && buffer.j() == 120) {
            val inflated = this.second as q_2
            // The input buffer is rebuilt from the inflated buffer only when C_2.y returns true.
            // On false, parsing goes on over the original bytes.
            if (C_2.y(buffer, inflated, inflater)) {
                buffer.K(inflated.c, inflated.a)
            }
        }
        val cueBuilder = this.third as CueBuilder
        // Builder state is cleared first, so a display set left incomplete by an earlier call
        // cannot mix into this one.
        cueBuilder.planeWidth = 0
        cueBuilder.planeHeight = 0
        cueBuilder.bitmapX = 0
        cueBuilder.bitmapY = 0
        cueBuilder.bitmapWidth = 0
        cueBuilder.bitmapHeight = 0
        val bitmapData = cueBuilder.bitmapData
        bitmapData.J(0)
        cueBuilder.colorsSet = false
        val cues = ArrayList<SubtitleCue>()
        // Each pass consumes one section. limit is taken before the header so a length running
        // past the end can be detected.
        while (buffer.a() >= 3) {
            val limit = buffer.c
            val sectionType = buffer.z()
            val sectionLength = buffer.G()
            val nextSectionPosition = buffer.b + sectionLength
            var cue: SubtitleCue? = null
            // A section whose length runs past limit passes limit to M and yields no cue.
            if (nextSectionPosition > limit) {
                buffer.M(limit)
            } else {
                val colors = cueBuilder.colors
                // Type 128 is the only place a cue is built. Unknown types fall to the empty
                // branch but still reach M(nextSectionPosition) below.
                if (sectionType != 128) {
                    when (sectionType) {
                        // A palette section is accepted only when its length is two more than a
                        // multiple of five. entryCount is sectionLength / 5, so a length of 17
                        // gives 3 entries. colors is zeroed first, so indices not listed stay 0.
                        20 -> if (sectionLength % 5 == 2) {
                            buffer.N(2)
                            Arrays.fill(colors, 0)
                            val entryCount = sectionLength / 5
                            for (entry in 0 until entryCount) {
                                // Palette entry: index, Y, Cr, Cb, alpha.
                                val index = buffer.z()
                                // The standard full-range YCrCb conversion, packed as alpha, red,
                                // green and blue from high byte to low. For example, Y=100 with
                                // Cr=Cb=128 makes crValue and cbValue 0, so all three channel
                                // expressions are 100 before C_2.g.
                                val y = buffer.z()
                                val cr = buffer.z()
                                val cb = buffer.z()
                                val alpha = buffer.z()
                                val yValue = y.toDouble()
                                val crValue = (cr - 128).toDouble()
                                val cbValue = (cb - 128).toDouble()
                                val alphaAndRed = (alpha shl 24) or (C_2.g((1.402 * crValue + yValue).toInt(), 0, 255) shl 16)
                                colors[index] = (C_2.g((yValue - 0.34414 * cbValue - crValue * 0.71414).toInt(), 0, 255) shl 8) or
                                    alphaAndRed or
                                    C_2.g((1.772 * cbValue + yValue).toInt(), 0, 255)
                            }
                            cueBuilder.colorsSet = true
                        }
                        // The top bit of the flag value marks a base section. Only a base section
                        // sets width and height and sizes bitmapData with J(totalLength - 4). Its
                        // payload count drops to sectionLength - 11, seven less than sectionLength
                        // - 4, which is why fewer than 7 remaining makes it invalid.
                        21 -> if (sectionLength >= 4) {
                            buffer.N(3)
                            val isBaseSection = (buffer.z() and 0x80) != 0
                            var remaining = sectionLength - 4
                            var valid = true
                            if (isBaseSection) {
                                if (remaining < 7) {
                                    valid = false
                                } else {
                                    val totalLength = buffer.C()
                                    if (totalLength < 4) {
                                        valid = false
                                    } else {
                                        cueBuilder.bitmapWidth = buffer.G()
                                        cueBuilder.bitmapHeight = buffer.G()
                                        bitmapData.J(totalLength - 4)
                                        remaining = sectionLength - 11
                                    }
                                }
                            }
                            if (valid) {
                                // bytesToRead is the smaller of what the section carries and what
                                // bitmapData has room for. With remaining 100, dataLimit 500 and
                                // position 460, it is 40, and M then receives 500. Later type-21
                                // sections continue from that position.
                                val position = bitmapData.b
                                val dataLimit = bitmapData.c
                                if (position < dataLimit && remaining > 0) {
                                    val bytesToRead = Math.min(remaining, dataLimit - position)
                                    buffer.k(bitmapData.a, position, bytesToRead)
                                    bitmapData.M(position + bytesToRead)
                                }
                            }
                        }
                        // Needs at least 19 bytes. The plane size and the bitmap position come
                        // from G() calls separated by N(11).
                        22 -> if (sectionLength >= 19) {
                            cueBuilder.planeWidth = buffer.G()
                            cueBuilder.planeHeight = buffer.G()
                            buffer.N(11)
                            cueBuilder.bitmapX = buffer.G()
                            cueBuilder.bitmapY = buffer.G()
                        }
                        else -> {
                        }
                    }
                } else {
                    // A cue is built only when plane and bitmap sizes are all nonzero, a palette
                    // was set, bitmapData has a nonzero limit, and its b equals that limit.
                    val dataLimit = bitmapData.c
                    if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 &&
                        cueBuilder.bitmapWidth != 0 && cueBuilder.bitmapHeight != 0 &&
                        dataLimit != 0 && bitmapData.b == dataLimit && cueBuilder.colorsSet
                    ) {
                        bitmapData.M(0)
                        val pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight
                        val argb = IntArray(pixelCount)
                        // A nonzero value is one pixel's palette index. After a zero, bit 0x40 of
                        // the switch value picks a 6-bit or 14-bit run length, and bit 0x80 picks
                        // colors[0] or an explicit index. For example, 0, 0x85, 7 gives a run of 5
                        // pixels of colors[7]. A switch value of 0 sets no pixels, and runs are
                        // cut at pixelCount.
                        var pixel = 0
                        while (pixel < pixelCount) {
                            val colorIndex = bitmapData.z()
                            if (colorIndex != 0) {
                                argb[pixel] = colors[colorIndex]
                                pixel++
                                continue
                            }
                            // A zero byte introduces a run of one color.
                            val switchBits = bitmapData.z()
                            if (switchBits != 0) {
                                val runLength = if ((switchBits and 0x40) == 0) {
                                    switchBits and 0x3f
                                } else {
                                    ((switchBits and 0x3f) shl 8) or bitmapData.z()
                                }
                                val color = if ((switchBits and 0x80) == 0) colors[0] else colors[bitmapData.z()]
                                val runEnd = Math.min(runLength + pixel, pixelCount)
                                Arrays.fill(argb, pixel, runEnd, color)
                                pixel = runEnd
                            }
                        }
                        // Position and size go into the cue as fractions of the plane. A 960x100
                        // bitmap at x=480, y=900 on a 1920x1080 plane gives vertical 0.833,
                        // horizontal 0.25, width 0.5 and height about 0.093.
                        val bitmap = Bitmap.createBitmap(argb, cueBuilder.bitmapWidth, cueBuilder.bitmapHeight, Bitmap.Config.ARGB_8888)
                        val bitmapX = cueBuilder.bitmapX.toFloat()
                        val planeWidth = cueBuilder.planeWidth.toFloat()
                        val bitmapY = cueBuilder.bitmapY.toFloat()
                        val planeHeight = cueBuilder.planeHeight.toFloat()
                        val widthFraction = cueBuilder.bitmapWidth / planeWidth
                        val heightFraction = cueBuilder.bitmapHeight / planeHeight
                        cue = SubtitleCue(
                            null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0,
                            Int.MIN_VALUE, -3.4028235E38f, widthFraction, heightFraction, false, -16777216,
                            Int.MIN_VALUE, 0.0f, 0
                        )
                    }
                    // The builder is cleared after every end section, whether or not a cue was
                    // built, so the next display set starts empty.
                    cueBuilder.planeWidth = 0
                    cueBuilder.planeHeight = 0
                    cueBuilder.bitmapX = 0
                    cueBuilder.bitmapY = 0
                    cueBuilder.bitmapWidth = 0
                    cueBuilder.bitmapHeight = 0
                    bitmapData.J(0)
                    cueBuilder.colorsSet = false
                }
                // Every handled section ends by moving to its computed end, so unread payload
                // bytes are skipped.
                buffer.M(nextSectionPosition)
            }
            if (cue != null) {
                cues.add(cue)
            }
        }
        // All cues from this call go out in one TimedCues, even when the list is empty, with both
        // times set to -9223372036854775807.
        output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, cues))
    }

    /**
     * Looks in the cache first, including cached nulls. Otherwise it tries, in order, each size of
     * the matching VideoQuality that is in the lazily built list, using a fixed bitrate per
     * quality: UHD 40000000, FHD 10000000, HD 4000000, SD 2000000. It keeps the first size the
     * encoder for that format supports, rebuilding the profile when the encoder's clamped bitrate
     * differs. A matching quality outside these four throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    fun findQualityEncoder(quality: Int): EncoderProfilesProxy? {
        val cache = this.fourth as LinkedHashMap<Int, EncoderProfilesProxy?>
        if (cache.containsKey(quality)) {
            return cache[quality]
        }
        val match = (this.second as List<*>).firstOrNull { (it as VideoQuality).value == quality } as? VideoQuality
        var videoProfile: EncoderProfilesProxy.VideoProfileProxy? = null
        if (match != null) {
            for (size in match.sizes as List<Size>) {
                if (((this.third as LazyValue).value as List<*>).contains(size)) {
                    val width = size.width
                    val height = size.height
                    val bitrate = when (match) {
                        VideoQuality.UHD -> 40000000
                        VideoQuality.FHD -> 10000000
                        VideoQuality.HD -> 4000000
                        VideoQuality.SD -> 2000000
                        else -> throw IllegalArgumentException("Undefined bitrate for quality: $match")
                    }
                    val created = createVideoFormat(this, width, height, bitrate)
                    val encoderInfo = EncoderInfoFinder.find(created.mediaType)
                    var profile: EncoderProfilesProxy.VideoProfileProxy? = created
                    if (encoderInfo == null || !encoderInfo.isSizeSupported(width, height)) {
                        profile = null
                    } else {
                        val clamped: Int? = encoderInfo.getSupportedBitrates().clamp(bitrate)
                        if (clamped == null || clamped != bitrate) {
                            profile = createVideoFormat(this, width, height, clamped!!)
                        }
                    }
                    if (profile != null) {
                        videoProfile = profile
                        break
                    }
                }
            }
        }
        // A found video profile is wrapped with one audio/mp4a-latm audio profile and fixed
        // values. When no size matched, null is cached, so later calls for that quality return
        // null at once.
        var profiles: EncoderProfilesProxy? = null
        if (videoProfile != null) {
            profiles = EncoderProfilesProxy.ImmutableEncoderProfilesProxy.create(
                60,
                2,
                listOf(EncoderProfilesProxy.AudioProfileProxy.create(3, "audio/mp4a-latm", 96000, 44100, 1, 2)),
                listOf(videoProfile)
            )
        }
        cache[quality] = profiles
        return profiles
    }

    /**
     * Shares the cached lookup with hasProfile, so each quality is resolved once per instance.
     */
    override fun getAll(quality: Int): EncoderProfilesProxy? {
        return findQualityEncoder(quality)
    }

    /**
     * Holds the lock across storing a non-null state into third and running the callback, so no
     * other withLock call interleaves. A null state keeps the previous one, and the lock is
     * released even if the callback throws.
     */
    fun withLock(state: I1_2?, action: PairCallback) {
        val lock = this.fourth as ReentrantLock
        lock.lock()
        try {
            if (state != null) {
                this.third = state
            }
            action.invoke(this.first as D_2, this.second as D_2)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Loads at most once per instance: only while third is null does it read the JSON array stored
     * under the key. Each element is an object with name n, type t and value v. For example,
     * [{"n":"a","t":"l","v":"5"}] restores a long 5 under a. Types ia and la are restored only
     * when the array-values flag is on. The result is a Bundle copy, so callers cannot alter the
     * cached one.
     */
    fun loadBundle(): Bundle {
        if (this.third == null) {
            val store = this.fourth as PreferenceStore
            val prefs = store.getPreferences()
            val service = store.service as MeasurementService
            val persistedBundle = prefs.getString(this.first as String, null)
            if (persistedBundle != null) {
                try {
                    val loadedBundle = Bundle()
                    val persistedContent = JSONArray(persistedBundle)
                    for (count in 0 until persistedContent.length()) {
                        // A bad entry is dropped alone and the loop goes on with the rest. A
                        // malformed outer array is caught below and loses every value.
                        try {
                            val loadedObject = persistedContent.getJSONObject(count)
                            val key = loadedObject.getString("n")
                            val type = loadedObject.getString("t")
                            when (type) {
                                "s" -> loadedBundle.putString(key, loadedObject.getString("v"))
                                "d" -> loadedBundle.putDouble(key, loadedObject.getString("v").toDouble())
                                "l" -> loadedBundle.putLong(key, loadedObject.getString("v").toLong())
                                "ia" -> {
                                    D3_2.a()
                                    if (service.config.isEnabled(null, Flags.ARRAY_VALUES)) {
                                        // The value holds text such as [1, 2, 3], which is what
                                        // saveBundle writes through Arrays.toString. optInt yields
                                        // 0 for an element that is not a number.
                                        val intJson = JSONArray(loadedObject.getString("v"))
                                        val intArray = IntArray(intJson.length())
                                        for (index in intArray.indices) {
                                            intArray[index] = intJson.optInt(index)
                                        }
                                        loadedBundle.putIntArray(key, intArray)
                                    }
                                }
                                "la" -> {
                                    D3_2.a()
                                    if (service.config.isEnabled(null, Flags.ARRAY_VALUES)) {
                                        val longJson = JSONArray(loadedObject.getString("v"))
                                        val longArray = LongArray(longJson.length())
                                        for (index in longArray.indices) {
                                            longArray[index] = longJson.optLong(index)
                                        }
                                        loadedBundle.putLongArray(key, longArray)
                                    }
                                }
                                else -> {
                                    val log = service.log
                                    MeasurementService.checkInitialized(log)
                                    log.errors.logWith(type, "Unrecognized persisted bundle type. Type")
                                }
                            }
                        } catch (e: JSONException) {
                            val log = service.log
                            MeasurementService.checkInitialized(log)
                            log.errors.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val log = service.log
                            MeasurementService.checkInitialized(log)
                            log.errors.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    this.third = loadedBundle
                } catch (e: JSONException) {
                    val log = service.log
                    MeasurementService.checkInitialized(log)
                    log.errors.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }

            // Fall back to the default bundle when nothing could be loaded.
            if (this.third == null) {
                this.third = this.second as Bundle
            }
        }
        // The returned copy comes from a loaded bundle, a previously saved one, or the empty
        // default in second.
        val result = this.third as Bundle
        Checks.checkNotNull(result)
        return Bundle(result)
    }

    /**
     * Persists a copy of the bundle, or an empty one for null, and caches that copy in third. An
     * empty bundle removes the key instead of storing an empty array. Null values are skipped
     * silently. Values of unsupported types, and entries that fail JSON encoding, are logged and
     * left out of storage but stay in the cached copy. For example, a long 3 under count becomes
     * an object with n=count, v=3 and t=l.
     */
    fun saveBundle(bundle: Bundle?) {
        val copy = if (bundle == null) Bundle() else Bundle(bundle)
        val store = this.fourth as PreferenceStore
        val prefs = store.getPreferences()
        val service = store.service as MeasurementService
        val editor = prefs.edit()
        val updatedSize = copy.size()
        val loadedKey = this.first as String
        if (updatedSize == 0) {
            editor.remove(loadedKey)
        } else {
            val persistedArray = JSONArray()
            for (key in copy.keySet()) {
                @Suppress("DEPRECATION")
                val value = copy.get(key) ?: continue
                try {
                    val loadedObject = JSONObject()
                    loadedObject.put("n", key)
                    D3_2.a()
                    // The flag is read for every entry. When it is on, int and long arrays are
                    // stored too; when it is off, only String, Long and Double are stored, each as
                    // its toString.
                    val arraysEnabled = service.config.isEnabled(null, Flags.ARRAY_VALUES)
                    val log = service.log
                    if (arraysEnabled) {
                        when (value) {
                            is String -> {
                                loadedObject.put("v", value.toString())
                                loadedObject.put("t", "s")
                            }
                            is Long -> {
                                loadedObject.put("v", value.toString())
                                loadedObject.put("t", "l")
                            }
                            is IntArray -> {
                                loadedObject.put("v", Arrays.toString(value))
                                loadedObject.put("t", "ia")
                            }
                            is LongArray -> {
                                loadedObject.put("v", Arrays.toString(value))
                                loadedObject.put("t", "la")
                            }
                            is Double -> {
                                loadedObject.put("v", value.toString())
                                loadedObject.put("t", "d")
                            }
                            else -> {
                                MeasurementService.checkInitialized(log)
                                log.errors.logWith(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                continue
                            }
                        }
                    } else {
                        loadedObject.put("v", value.toString())
                        when (value) {
                            is String -> loadedObject.put("t", "s")
                            is Long -> loadedObject.put("t", "l")
                            is Double -> loadedObject.put("t", "d")
                            else -> {
                                MeasurementService.checkInitialized(log)
                                log.errors.logWith(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                continue
                            }
                        }
                    }
                    persistedArray.put(loadedObject)
                } catch (jsonException: JSONException) {
                    val log = service.log
                    MeasurementService.checkInitialized(log)
                    log.errors.logWith(jsonException, "Cannot serialize bundle value to SharedPreferences")
                }
            }
            editor.putString(loadedKey, persistedArray.toString())
        }
        editor.apply()
        // The cache takes the full copy after the write, so a later loadBundle on this instance
        // returns it without reading storage again.
        this.third = copy
    }

    companion object {
        /**
         * The holder argument is not used. The profile uses video/avc with the given width, height
         * and bitrate and fixed values for the remaining parameters.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun createVideoFormat(holder: DataHolderLibraryCopies, width: Int, height: Int, bitrate: Int): EncoderProfilesProxy.VideoProfileProxy {
            return EncoderProfilesProxy.VideoProfileProxy.create(2, "video/avc", bitrate, 30, width, height, -1, 8, 0, 0)
        }
    }
}
