package china.user

// Members of TypedHolder that copy library internals: media3's BasePlayer, jsoup's Token types,
// Guava's TypeVisitor, Bouncy Castle's ASN.1 universal types, CameraX compat wrappers, Glide's
// pool and Lottie's keyframes. Nothing in the tree reaches them: the app builds TypedHolder only
// through its subclasses with (kind, value) or (kind). Moved here verbatim; this file stays in pending.

import adapter.AdapterHolder
import android.content.Context
import android.graphics.Paint
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.video.internal.encoder.InvalidConfigException
import androidx.media3.common.J_2
import androidx.media3.common.M_2
import androidx.media3.common.util.C_2
import androidx.media3.exoplayer.x_2
import animation.KeyframeList
import app.common2.SettingsProvider
import app.measurement.Logger2
import app.measurement.SampleStream
import app.measurement.ServiceContext
import app.measurement.ServiceHolder
import asn1.Asn1ConstructedObject
import asn1.Asn1Object
import asn1.Asn1PrimitiveObject
import asn1.Asn1TaggedObject
import camera.device.CameraDeviceOptions
import camera.manager.CameraManagerOptions
import checks.Checks
import com.google.common.collect.ImmutableList
import decoder.Decoder
import decoder.DecoderFactory
import decoder.DecoderRegistry
import decoder.DecoderSource
import decoder.DefaultDecoder
import java.io.IOException
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import keyframe.KeyframePair
import org.jsoup.parser.Token.TokenType
import pool.PoolEntry
import registry.RegistryEntry
import util.Utils

private abstract class TypedHolderLibraryCopies : DecoderFactory, J_2, ServiceContext, KeyframeList {
    /**
     * The holder is null-checked before it is stored as kind 16.
     */
    constructor(holder: ServiceHolder) {
        this.kind = 16
        Checks.checkNotNull(holder)
        this.value = holder
    }

    /**
     * A null capabilities result becomes a NullPointerException. That exception is caught below
     * and rethrown as InvalidConfigException along with the mime type.
     */
    constructor(info: MediaCodecInfo, mimeType: String) {
        this.kind = 8
        try {
            val capabilitiesForType: MediaCodecInfo.CodecCapabilities? = info.getCapabilitiesForType(mimeType)
            Objects.requireNonNull(capabilitiesForType)
            this.value = capabilitiesForType
        } catch (e: RuntimeException) {
            throw InvalidConfigException("Unable to get CodecCapabilities for mime: " + mimeType, e)
        }
    }

    constructor(device: CameraDevice, options: CameraDeviceOptions) {
        this.kind = 9
        this.value = device
    }

    constructor(context: Context, options: CameraManagerOptions) {
        this.kind = 10
        this.value = context.getSystemService("camera") as CameraManager
    }

    /**
     * Entries are keyed by key(). When two entries share a key, the later one replaces the
     * earlier.
     */
    constructor(entries: Array<RegistryEntry>) {
        this.kind = 2
        this.value = ConcurrentHashMap<Any, Any>(entries.size)
        for (entry in entries) {
            (this.value as ConcurrentHashMap<Any, Any>)[entry.key()] = entry
        }
    }

    fun parseContextSpecific(taggedObject: Asn1TaggedObject, explicit: Boolean): Asn1Object {
        // 128 (0x80) is the ASN.1 context-specific tag class. Any other class is rejected before
        // parsing.
        if (128 != taggedObject.tagClass) {
            throw IllegalStateException("this method only valid for CONTEXT_SPECIFIC tags")
        }
        val parsed = taggedObject.getBaseObject(explicit, this)
        // The value must be a Class here. The parsed object has to be an instance of it.
        checkInstance(parsed)
        return parsed
    }

    fun refresh() {
        (this as x_2).Y0()
    }

    fun isTrackEnabled(index: Int): Boolean {
        val player = this as x_2
        player.Y0()
        return player.s2_3.a.a.get(index)
    }

    fun isComment(): Boolean {
        return value == TokenType.Comment
    }

    fun isCurrentWindowDynamic(): Boolean {
        val player = this as x_2
        val timeline = player.s0()
        return !timeline.p() && timeline.m(player.o0(), value as M_2?, 0).h
    }

    fun isCurrentWindowSeekable(): Boolean {
        val player = this as x_2
        val timeline = player.s0()
        return !timeline.p() && timeline.m(player.o0(), value as M_2?, 0).a()
    }

    fun isCurrentWindowPlaceholder(): Boolean {
        val player = this as x_2
        val timeline = player.s0()
        return !timeline.p() && timeline.m(player.o0(), value as M_2?, 0).g
    }

    fun isDoctype(): Boolean {
        return value == TokenType.Doctype
    }

    fun isEof(): Boolean {
        return value == TokenType.EOF
    }

    fun isEndTag(): Boolean {
        return value == TokenType.EndTag
    }

    fun isPlaying(): Boolean {
        val player = this as x_2
        return player.x0() == 3 && player.w0() && player.y0() == 0
    }

    fun isStartTag(): Boolean {
        return value == TokenType.StartTag
    }

    fun isChinaRegion(): Boolean {
        return this == ChinaUserType.CHINA || this == ChinaUserType.CHINA_SECONDARY
    }

    /**
     * The pool holds at most 20 entries, matching the ArrayDeque capacity set in the constructor.
     * Extra entries are dropped.
     */
    open fun recycle(entry: PoolEntry) {
        val pool = this.value as ArrayDeque<Any>
        if (pool.size < 20) {
            pool.offer(entry)
        }
    }

    open fun stepToNext() {
        val player = this as x_2
        player.Y0()
        player.V0(1, true)
    }

    abstract fun copy(): TypedHolder

    fun seekBack() {
        val player = this as x_2
        player.Y0()
        // The offset is negated here, so seekToOffset always adds.
        seekToOffset(11, -player.L2)
    }

    fun seekForward() {
        val player = this as x_2
        player.Y0()
        seekToOffset(12, player.M2)
    }

    abstract fun seekTo(mediaItemIndex: Int, forceSeek: Boolean, positionMs: Long)

    fun seekToPreviousMediaItem() {
        val player = this as x_2
        if (!player.s0().p() && !player.B0()) {
            val timeline = player.s0()
            val index: Int = if (timeline.p()) {
                -1
            } else {
                val currentIndex = player.o0()
                player.Y0()
                val mode = player.W
                // A mode of 1 is queried as 0 when looking for the neighbouring index. A result of
                // -1 means there is no such item.
                val effectiveMode = if (mode == 1) 0 else mode
                player.Y0()
                timeline.e(currentIndex, effectiveMode, player.X)
            }
            if (index != -1) {
                val currentTimeline = player.s0()
                val targetIndex: Int = if (currentTimeline.p()) {
                    -1
                } else {
                    val currentIndex = player.o0()
                    player.Y0()
                    val mode = player.W
                    val effectiveMode = if (mode == 1) 0 else mode
                    player.Y0()
                    currentTimeline.e(currentIndex, effectiveMode, player.X)
                }
                if (targetIndex == -1) {
                    refresh()
                } else if (targetIndex == player.o0()) {
                    seekTo(player.o0(), true, -9223372036854775807L)
                } else {
                    seekTo(targetIndex, false, -9223372036854775807L)
                }
            } else if (isCurrentWindowSeekable() && isCurrentWindowDynamic()) {
                seekTo(player.o0(), false, -9223372036854775807L)
            } else {
                refresh()
            }
        } else {
            refresh()
        }
    }

    /**
     * The target is clamped to the range from 0 to the duration. With position 58000 and offset
     * 15000 against a duration of 60000, the seek goes to 60000. With position 5000 and offset
     * -10000, it goes to 0. An unset duration only applies the lower bound.
     */
    fun seekToOffset(command: Int, offsetMs: Long) {
        val player = this as x_2
        var positionMs = player.q0() + offsetMs
        val durationMs = player.v0()
        // -9223372036854775807 is Long.MIN_VALUE + 1, the media3 time-unset value. It must not
        // take part in min, or every seek would collapse to it.
        if (durationMs != -9223372036854775807L) {
            positionMs = Math.min(positionMs, durationMs)
        }
        seekTo(player.o0(), false, Math.max(positionMs, 0L))
    }

    fun seekToNextMediaItem() {
        val player = this as x_2
        if (!player.s0().p() && !player.B0()) {
            val timeline = player.s0()
            val index: Int = if (timeline.p()) {
                -1
            } else {
                val currentIndex = player.o0()
                player.Y0()
                val mode = player.W
                val effectiveMode = if (mode == 1) 0 else mode
                player.Y0()
                timeline.k(currentIndex, effectiveMode, player.X)
            }
            val hasTarget = if (index != -1) 1 else 0
            // The next item is taken only from a seekable, non-placeholder window. Otherwise the
            // position decides between moving on and restarting at 0.
            if (isCurrentWindowSeekable() && !isCurrentWindowPlaceholder()) {
                if (hasTarget != 0) {
                    val currentTimeline = player.s0()
                    val targetIndex: Int = if (currentTimeline.p()) {
                        -1
                    } else {
                        val currentIndex = player.o0()
                        player.Y0()
                        val mode = player.W
                        val effectiveMode = if (mode == 1) 0 else mode
                        player.Y0()
                        currentTimeline.k(currentIndex, effectiveMode, player.X)
                    }
                    if (targetIndex == -1) {
                        refresh()
                    } else if (targetIndex == player.o0()) {
                        seekTo(player.o0(), true, -9223372036854775807L)
                    } else {
                        seekTo(targetIndex, false, -9223372036854775807L)
                    }
                } else {
                    refresh()
                }
            } else if (hasTarget != 0) {
                val positionMs = player.q0()
                player.Y0()
                // Moving on happens only up to the N2 threshold. Past it, the current item
                // restarts at 0.
                if (positionMs <= player.N2) {
                    val currentTimeline = player.s0()
                    val targetIndex: Int = if (currentTimeline.p()) {
                        -1
                    } else {
                        val currentIndex = player.o0()
                        player.Y0()
                        val mode = player.W
                        val effectiveMode = if (mode == 1) 0 else mode
                        player.Y0()
                        currentTimeline.k(currentIndex, effectiveMode, player.X)
                    }
                    if (targetIndex == -1) {
                        refresh()
                    } else if (targetIndex == player.o0()) {
                        seekTo(player.o0(), true, -9223372036854775807L)
                    } else {
                        seekTo(targetIndex, false, -9223372036854775807L)
                    }
                } else {
                    seekTo(player.o0(), false, 0L)
                }
            } else {
                seekTo(player.o0(), false, 0L)
            }
        } else {
            refresh()
        }
    }

    fun setMediaItem(mediaItem: androidx.media3.common.x_2) {
        val list = ImmutableList.of(mediaItem)
        val player = this as x_2
        player.Y0()
        val mediaSources = player.i0(list)
        player.Y0()
        player.M0(mediaSources, -1, -9223372036854775807L, true)
    }

    /**
     * The visited set makes each type visited at most once, so self-referencing types cannot
     * recurse forever. Null and already-seen entries are skipped.
     */
    fun visitTypes(vararg types: Type?) {
        for (type in types) {
            if (type == null) {
                continue
            }

            val visited = this.value as HashSet<Type>
            if (!visited.add(type)) {
                continue
            }

            try {
                if (type is TypeVariable<*>) {
                    visitTypeVariable(type)
                } else if (type is WildcardType) {
                    visitWildcardType(type)
                } else if (type is ParameterizedType) {
                    visitParameterizedType(type)
                } else if (type is Class<*>) {
                    visitClass(type)
                } else if (type is GenericArrayType) {
                    visitGenericArray(type)
                } else {
                    throw AssertionError("Unknown type: $type")
                }
            } catch (e: Throwable) {
                // A failed visit is forgotten, so a later call can visit the same type again
                // instead of silently skipping it.
                visited.remove(type)
                throw e
            }
        }
    }

    open fun visitClass(type: Class<*>) {}

    override fun getDataSource(): Logger2 {
        throw NullPointerException()
    }

    override fun getSampleStream(): SampleStream {
        throw NullPointerException()
    }

    open fun visitGenericArray(type: GenericArrayType) {}

    open fun visitParameterizedType(type: ParameterizedType) {}

    abstract fun visitTypeVariable(type: TypeVariable<*>)

    abstract fun visitWildcardType(type: WildcardType)

    fun release() {
        val stream: SampleStream = (this.value as ServiceHolder).stream
        // The stream is checked before release rather than released unconditionally.
        ServiceHolder.checkReady(stream)
        stream.release()
    }

    override fun getSubtitles(): SettingsProvider {
        throw NullPointerException()
    }

    override fun getContext(): Context {
        throw NullPointerException()
    }

    override fun getAdapter(): AdapterHolder {
        throw NullPointerException()
    }

    override fun getValues(): List<*> {
        return value as List<*>
    }

    /**
     * This is true for an empty list, or for a single element whose KeyframePair is empty. Any
     * other element type fails the cast.
     */
    override fun isEmptyOrSingleNull(): Boolean {
        val values = value as List<*>
        return (values.isEmpty()) || (values.size == 1 && (values[0] as KeyframePair).isEmpty())
    }

    fun checkInstance(obj: Asn1Object) {
        if (!(value as Class<*>).isInstance(obj)) {
            throw IllegalStateException("unexpected object: " + obj.javaClass.name)
        }
    }

    @Throws(IOException::class)
    fun parseFrom(bytes: ByteArray): Asn1Object {
        val parsed = Asn1Object.fromByteArray(bytes)
        checkInstance(parsed)
        return parsed
    }

    fun unsupportedConstructed(obj: Asn1ConstructedObject): Asn1Object {
        throw IllegalStateException("unexpected implicit constructed encoding")
    }

    fun unsupportedPrimitive(obj: Asn1PrimitiveObject): Asn1Object {
        throw IllegalStateException("unexpected implicit primitive encoding")
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun getEmptySet(): Set<*> {
        return Collections.EMPTY_SET
    }

    fun getDurationUs(): Long {
        val player = this as x_2
        val timeline = player.s0()
        // An empty timeline reports the unset sentinel instead of a duration.
        return if (timeline.p()) {
            -9223372036854775807L
        } else C_2.N(timeline.m(player.o0(), value as M_2?, 0).l)
    }

    override fun createDecoder(registry: DecoderRegistry): Decoder {
        return DefaultDecoder(2, this.value as DecoderSource)
    }
}
