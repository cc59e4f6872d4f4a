// Library copies moved verbatim out of ValueProvider. The tree
// builds ValueProvider only for its companion (parseTagIds, the flag sources 19-25) and as plain
// instances whose members nobody calls; these parts copy library internals that nothing reaches:
// Apache HttpClient's BestMatchSpec cookie handler tables (the (patterns, option) constructor
// body), media3's SynchronousMediaCodecAdapter factory (configureCodec, createCodec), WorkManager
// and fastjson function objects (apply), a Samsung OAID service reader (getOaid), Guava futures
// callbacks (onSuccess, onError) and Compose WindowInsets holders (createAndroidInsets,
// createValueInsets, currentInsetsHolder, isNotClassFile). The original class header is kept
// below. Stays in pending.
package app.common2

import java.io.Serializable

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Build
import android.os.Trace
import android.util.SparseArray
import android.view.Surface
import android.view.View
import androidx.compose.runtime.D0_2
import androidx.compose.runtime.a0_2
import androidx.compose.ui.platform.H_2
import app.callbacks.ResultCallback
import app.codecconfig.CodecConfiguration
import app.cookie.CookieAttributeHandler
import app.cookieattrs.Pattern_Source
import app.diary.adapter.DiaryMultiAdapter
import app.effects.InsetsEffect
import app.fs.FilePath
import app.fsres.ResourceRoots
import app.function.Mapper
import app.handlers.MultiAttributeHandler
import app.idprovider.PageSource
import app.mediacodec.CodecAdapter
import app.mediacodec.CodecAdapterFactory
import app.mediacodec.CodecInfo
import app.oaid.OaidProvider
import app.options.Options
import app.samsung.DeviceIdService
import app.samsung.DeviceIdServiceStub
import app.service.BlockingServiceConnection
import app.sticker.StickerTools
import java.io.IOException
import java.sql.Date
import java.sql.Time
import java.sql.Timestamp
import java.util.concurrent.ConcurrentHashMap
import com.lp.diary.time.lock.feature.tag.TagType
import app.profile.InstallCallback
import app.api.DriveRequest
import app.api.ApiRequest
import app.measurement.FlagValueSource

private class ValueProviderLibraryCopies(@JvmField val kind: Int) : CodecAdapterFactory, InstallCallback, OaidProvider, ResultCallback,
    org.apache.http.j_2, DriveRequest, Mapper, com.alibaba.fastjson.util.Function<Any?, Any?>, ApiRequest,
    FlagValueSource {
    private val patterns: Array<String>? = null

    // Body of the (patterns, option) constructor: Apache HttpClient BestMatchSpec handler tables.
    init {
        val handlers = arrayOf<CookieAttributeHandler>(
            DiaryMultiAdapter(7), MultiSourceProvider(6), PageSource(7), StickerTools(7),
            Pattern_Source(2), Pattern_Source(3), Pattern_Source(0), PrefsStore(6), MultiAttributeHandler(6)
        )
        val handlersByName = ConcurrentHashMap<String, CookieAttributeHandler>(handlers.size)
        for (handler in handlers) {
            // If two handlers report the same attribute name, the later one replaces the earlier
            // one.
            handlersByName[handler.getAttributeName()] = handler
        }
        val handlers1 = arrayOf<CookieAttributeHandler>(
            Pattern_Source(5), MultiSourceProvider(6), AttributeSource(6),
            Pattern_Source(2), Pattern_Source(3), Pattern_Source(0)
        )
        val handlersByName1 = ConcurrentHashMap<String, CookieAttributeHandler>(handlers1.size)
        for (handler in handlers1) {
            handlersByName1[handler.getAttributeName()] = handler
        }
        val handlers2 = arrayOf<CookieAttributeHandler>(
            MembershipHelper(6), MultiSourceProvider(6), Pattern_Source(3), Pattern_Source(0),
            Pattern_Source(patterns?.clone() ?: arrayOf("EEE, dd-MMM-yy HH:mm:ss z"))
        )
        val handlersByName2 = ConcurrentHashMap<String, CookieAttributeHandler>(handlers2.size)
        for (handler in handlers2) {
            handlersByName2[handler.getAttributeName()] = handler
        }
    }

    constructor(options: Options) : this(7)


    override fun onSuccess(result: Any?) {
        result as Void?
        throw NullPointerException()
    }


    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? {
        // Kind 12 returns a() of the first list element, or null for a null or empty list. Every
        // other kind needs a non-null mutable map.
        when (kind) {
            12 -> {
                val list = input as List<*>?
                return if (list != null && list.size > 0) (list[0] as androidx.work.impl.model.o_2).a() else null
            }
            else -> {
                // Registers Time, Date and Timestamp under their fully qualified class names,
                // replacing any existing entries under those names.
                val map = input as MutableMap<Any?, Any?>
                val classes = arrayOf<Class<*>?>(Time::class.java, Date::class.java, Timestamp::class.java)
                for (i in 0 until 3) {
                    val cls = classes[i]
                    if (cls != null) {
                        map[cls.name] = cls
                    }
                }
                return null
            }
        }
    }


    /**
     * The codec is released before rethrowing an IOException or RuntimeException, so a failed
     * configure or start does not leave it allocated. If createCodec itself throws, codec is still
     * null and nothing is released.
     */
    @Throws(IOException::class)
    override fun configureCodec(configuration: CodecConfiguration): CodecAdapter {
        var codec: MediaCodec? = null
        try {
            codec = createCodec(configuration)
            Trace.beginSection("configureCodec")
            val surface = configuration.surface as Surface?
            // Flag 8 lets the codec start without an output surface on API 35+.
            val flags = if (surface == null && (configuration.codecInfo as CodecInfo).detachedSurfaceSupported &&
                Build.VERSION.SDK_INT >= 35) 8 else 0
            codec.configure(configuration.mediaFormat as MediaFormat?, surface, configuration.mediaCrypto as MediaCrypto?, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            return androidx.work.impl.model.e_2(codec, configuration.callback as androidx.work.impl.model.m_2?)
        } catch (e: IOException) {
            codec?.release()
            throw e
        } catch (e: RuntimeException) {
            codec?.release()
            throw e
        }
    }


    override fun onError(error: Throwable) {
        throw NullPointerException()
    }


    /**
     * The flag 1 is Context.BIND_AUTO_CREATE. A null context throws NullPointerException. If
     * binding fails, null is returned without unbinding.
     */
    override fun getOaid(context: Context?): String? {
        val serviceConnection = BlockingServiceConnection(2)
        val intent = Intent()
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService")
        if (context!!.bindService(intent, serviceConnection, 1)) {
            try {
                return (DeviceIdServiceStub.asInterface(serviceConnection.takeBinder()) as DeviceIdService).getOaid()
            } catch (e: Exception) {
                return null
            } finally {
                // Unbinds whether the call returned a value or threw, so the connection is never
                // left bound after a successful bind.
                context.unbindService(serviceConnection)
            }
        }
        return null
    }


    companion object {
        /**
         * The suffix check ignores case, so "A.CLASS" counts as a class file.
         */
        @JvmStatic
        fun isNotClassFile(path: FilePath): Boolean {
            ResourceRoots.ROOT
            return !path.name.endsWith(".class", true)
        }


        @JvmStatic
        fun createAndroidInsets(type: Int, name: String): androidx.compose.foundation.layout.a_2 {
            androidx.compose.foundation.layout.m_2.x
            return androidx.compose.foundation.layout.a_2(type, name)
        }


        /**
         * type is not used. The insets always start at zero on every side.
         */
        @JvmStatic
        fun createValueInsets(type: Int, name: String): androidx.compose.foundation.layout.j_2 {
            androidx.compose.foundation.layout.m_2.x
            return androidx.compose.foundation.layout.j_2(androidx.compose.foundation.layout.g(0, 0, 0, 0), name)
        }


        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(configuration: CodecConfiguration): MediaCodec {
            val name = (configuration.codecInfo as CodecInfo).name
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }


        /**
         * Returns the one holder kept for the current View. The scope lookup runs only while
         * composer.G is null, and every exit of the lookup stores its result there, so later calls
         * skip the search.
         */
        @JvmStatic
        fun currentInsetsHolder(composer: androidx.compose.runtime.l_2): androidx.compose.foundation.layout.m_2 {
            val localView: D0_2 = H_2.f
            var scope = composer.G
            if (scope == null) {
                // Looks for the nearest enclosing group keyed 202 that holds the composition-local map.
                scope = run lookup@{
                    var group = composer.C.i
                    val providerKey = androidx.compose.runtime.d_2.c
                    // The writer's parent chain is searched first, and only when both K and F are
                    // set. The walk ends when w returns 0.
                    if (composer.K && composer.F) {
                        var parent = composer.E.v
                        while (parent > 0) {
                            val writer = composer.E
                            // Group records are five ints wide, so a group starts at address * 5
                            // and its key sits at offset 0.
                            if (writer.b[writer.p(parent) * 5] == 202) {
                                val writer1 = composer.E
                                val address = writer1.p(parent)
                                val key: Any? = if (androidx.compose.runtime.d_2.i(address, writer1.b)) {
                                    val slots = writer1.c
                                    val groups = writer1.b
                                    val base = address * 5
                                    val objectKeyIndex = groups[base + 4]
                                    // The offset is the number of set bits in the low three bits
                                    // of the shifted value. For example, 5 (binary 101) gives 2
                                    // and 7 gives 3.
                                    val offset = when (groups[base + 1] shr 30) {
                                        0 -> 0
                                        1, 2, 4 -> 1
                                        3, 5, 6 -> 2
                                        else -> 3
                                    }
                                    slots[offset + objectKeyIndex]
                                } else {
                                    null
                                }
                                if (key == providerKey) {
                                    val writer2 = composer.E
                                    val address2 = writer2.p(parent)
                                    val value: Any? = if (androidx.compose.runtime.d_2.h(address2, writer2.b)) {
                                        val slots = writer2.c
                                        val groups = writer2.b
                                        val slotIndex = writer2.f(address2, groups)
                                        val offset = when (groups[address2 * 5 + 1] shr 29) {
                                            0 -> 0
                                            1, 2, 4 -> 1
                                            3, 5, 6 -> 2
                                            else -> 3
                                        }
                                        slots[offset + slotIndex]
                                    } else {
                                        androidx.compose.runtime.i_2.a
                                    }
                                    val map = value as a0_2
                                    composer.G = map
                                    return@lookup map
                                }
                            }
                            val writer3 = composer.E
                            parent = writer3.w(parent, writer3.b)
                        }
                    }
                    // Walks the reader's groups toward the root through the parent index stored at
                    // base + 2, until it reaches 0.
                    if (composer.C.c > 0) {
                        while (group > 0) {
                            val reader = composer.C
                            val base = group * 5
                            val groups = reader.b
                            if (groups[base] == 202 && reader.j(group, groups) == providerKey) {
                                val updates = composer.t
                                // A pending entry in composer.t for this group takes precedence
                                // over the value stored in the group.
                                var map = if (updates == null) null else (updates.map as SparseArray<*>).get(group) as a0_2?
                                if (map == null) {
                                    val reader1 = composer.C
                                    map = reader1.b(group, reader1.b) as a0_2
                                }
                                composer.G = map
                                return@lookup map
                            }
                            group = composer.C.b[base + 2]
                        }
                    }
                    // If no enclosing group keyed 202 holds the provider key, composer.s is used
                    // and cached.
                    val map = composer.s
                    composer.G = map
                    map
                }
            }
            val view = androidx.compose.runtime.d_2.z(scope, localView) as View
            val holders = androidx.compose.foundation.layout.m_2.x
            // The map is shared by every caller, so the check and insert are done under its lock.
            // Otherwise two callers could each create a holder for the same View.
            val holder = synchronized(holders) {
                var existing: Any? = holders.get(view)
                if (existing == null) {
                    existing = androidx.compose.foundation.layout.m_2(view)
                    holders.put(view, existing)
                }
                existing as androidx.compose.foundation.layout.m_2
            }
            // Uses the non-short-circuit or so that both composer.d calls always run, even when
            // the first one already reports a change.
            val changed = composer.d(holder) or composer.d(view)
            var effect = composer.y()
            // A new effect is stored when the holder or View changed, or when nothing has been
            // remembered yet.
            if (changed || effect === androidx.compose.runtime.i_2.a) {
                effect = InsetsEffect(holder, 2, view)
                composer.L(effect)
            }
            androidx.compose.runtime.d_2.c(holder, effect as Function1<*, *>, composer)
            return holder
        }
    }

    // ProfileInstaller diagnostics callback and drive request members:
    override fun reportInstallResult(code: Int, detail: Serializable?) {
    }

    override fun getHeaders(): Map<*, *> {
        return emptyMap<Any?, Any?>()
    }

    override fun onDiagnostic() {
    }

    override fun getPath(): String {
        return "adrive/v1.0/user/getDriveInfo"
    }

}
