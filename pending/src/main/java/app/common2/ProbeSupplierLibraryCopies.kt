// Library copies moved verbatim out of ProbeSupplier. The tree
// builds ProbeSupplier as the "show title input" switch listener (12), as flag sources (18-25) and
// as plain instances (7, 9); these parts copy library internals that nothing reaches: Apache
// HttpClient's scheme/pattern constructors, PDFBox's Windows font directory finder
// (listFontDirectories, readWindowsDir), CameraX's camcorder profile provider, Firebase
// DataTransport's scheduler config (get), a ByteBuffer media source initializer and a plain GET
// connection opener. The original class header is kept below. Stays in pending.
package app.common2

import android.media.CamcorderProfile
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import app.camera.CamcorderProfileSource
import app.checks.ArgumentChecks
import app.components.ComponentHook
import app.fonts.FontDirectoryLocator
import app.http.PatternSpec
import app.inject.InstanceFactory
import app.keys.Keyed
import app.media.ByteBufferDataSource
import video.MediaSourceInitializer
import app.net.ConnectionResponse
import app.scheduling.PriorityConfig
import app.scheduling.ScheduleConfig
import app.schemes.SchemeSet
import app.text.AppCharsets
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag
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
import app.time.TimeSource
import app.pool.PoolFactory
import app.data.query.ObjectPredicate
import app.measurement.FlagValueSource
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener

private class ProbeSupplierLibraryCopies(@JvmField val kind: Int) : InstanceFactory, TimeSource, FontDirectoryLocator, PoolFactory, ObjectPredicate,
    MediaSourceInitializer, CamcorderProfileSource, SwitchToggleListener, Keyed, ComponentHook,
    FlagValueSource {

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


    override fun getCamcorderProfile(i: Int, i2: Int): CamcorderProfile {
        return CamcorderProfile.get(i, i2)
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

    @Throws(IOException::class)
    override fun setExtractorSource(mediaExtractor: MediaExtractor, obj: Any) {
        // obj must be a ByteBuffer. Null or any other type fails the cast before the extractor is
        // touched.
        mediaExtractor.setDataSource(ByteBufferDataSource(obj as ByteBuffer))
    }

    override fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any) {
        mediaMetadataRetriever.setDataSource(ByteBufferDataSource(obj as ByteBuffer))
    }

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

}
