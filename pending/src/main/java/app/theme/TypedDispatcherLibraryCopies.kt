package app.theme

// Members of TypedDispatcher that copy library internals (media3 extractors, Material corner
// treatments, CameraX surfaces, Firebase executors and settings, DataTransport's SQLite store,
// colour-space transfer functions). Nothing in the tree reaches them: the only TypedDispatcher
// built is kind 26, the window-insets listener. Moved here verbatim; this file stays in pending.

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.SurfaceTexture
import android.util.Base64
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.media3.common.O_2
import app.util7.Binder
import app.util7.SurfaceEvent
import app.colorspace.DoubleOperator
import app.components.ExecutorProvider
import app.deferred.DeferredCallback
import app.deferred.DeferredProvider
import app.extractors.BasicExtractor
import app.functions.Mapper
import app.keyed.KeyedValue
import app.media.Disposable
import app.media.Marker
import app.pipeline.Sink
import app.player.DataProvider
import app.player.StateHolder
import app.registry.InstanceFactory
import app.shape.ClampedCorner
import app.shape.CornerOperator
import app.shape.CornerValue
import app.shape.FixedCorner
import app.surfaces.SurfaceCallback
import app.tasks.FailureListener
import app.transportfn.StoreFunction
import app.transportmodel.ContextEntry
import app.transportpriority.PriorityCodes
import app.viewcompat.InsetsWrapper
import app.view.ViewListener
import com.google.android.gms.internal.measurement.D1_2
import com.google.common.collect.ImmutableList
import com.google.common.collect.g4_2
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.concurrent.UiExecutor
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import kotlin.math.abs

private class TypedDispatcherLibraryCopies(val kind: Int) : ViewListener, Mapper, StoreFunction, DeferredCallback, Sink,
    androidx.media3.common.util.f, CornerOperator, InstanceFactory, Binder, FailureListener, DoubleOperator, Marker {

    /**
     * Each call returns a fresh array holding one new BasicExtractor.
     */
    override fun createExtractors(): Array<Disposable> = arrayOf(BasicExtractor())

    override fun transform(corner: CornerValue): CornerValue = when {
        // A FixedCorner becomes a ClampedCorner of the same size. Every other corner type is
        // returned unchanged.
        corner is FixedCorner -> ClampedCorner(corner.size)
        else -> corner
    }

    private fun ignoreProvider(provider: DeferredProvider) {}

    override fun attachSurface(event: SurfaceEvent) {
        val surfaceTexture = SurfaceTexture(0)
        // The buffer size follows the requested resolution and is set before the Surface wraps the
        // texture.
        surfaceTexture.setDefaultBufferSize(event.resolution.width, event.resolution.height)
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        event.provideSurface(surface, D1_2.m(), SurfaceCallback(surface, 0, surfaceTexture))
    }

    override fun create(container: ExecutorProvider): Any = when (kind) {
        // Kinds 10 to 12 each return a different executor from ExecutorsRegistrar. Any other kind
        // returns UiExecutor.INSTANCE.
        10 -> ExecutorsRegistrar.a.get()
        11 -> ExecutorsRegistrar.c.get()
        12 -> ExecutorsRegistrar.b.get()
        else -> UiExecutor.INSTANCE
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun extractorConstructor(): Constructor<*>? = when (kind) {
        // FLAC is offered only when isAvailable returns exactly true, otherwise null. Comparing
        // with true also covers a null or non-Boolean result.
        27 -> if (true == Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null)) {
            Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                .asSubclass(Disposable::class.java)
                .getConstructor(Int::class.javaPrimitiveType)
        } else null
        else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor")
            .asSubclass(Disposable::class.java)
            .getConstructor()
    }

    override fun transfer(d: Double): Double = when (kind) {
        // Linear value to sRGB-encoded value.
        19 -> {
            val magnitude = abs(d)
            val encoded = when {
                // The constant 0.4166… is 1/2.4, and dividing by 0.0774 is multiplying by 12.92.
                // For example, 1.0 encodes to (1 − 0.0521) / 0.9479 = 1.0. The cutoff 0.0031308 ×
                // 12.92 ≈ 0.04045 is the same boundary used when decoding.
                magnitude >= 0.0031308049535603718 -> (Math.pow(magnitude, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                else -> magnitude / 0.07739938080495357
            }
            // copySign mirrors negative inputs, so −x maps to minus the result for x.
            Math.copySign(encoded, d)
        }
        // sRGB-encoded value to linear value.
        20 -> {
            val magnitude = abs(d)
            val decoded = when {
                // This is the inverse of kind 19. For example, 1.0 decodes to (0.9479 +
                // 0.0521)^2.4 = 1.0.
                magnitude >= 0.04045 -> Math.pow(0.9478672985781991 * magnitude + 0.05213270142180095, 2.4)
                else -> magnitude * 0.07739938080495357
            }
            Math.copySign(decoded, d)
        }
        else -> d
    }

    override fun handle(provider: DeferredProvider) {
        when (kind) {
            4 -> {}
            else -> {
                provider.get()!!
                throw ClassCastException()
            }
        }
    }

    override fun accept(o: Any?) {
        when (kind) {
            // This throws if the state is null.
            7 -> (o as StateHolder).state!!
            else -> (o as ExecutorService).shutdown()
        }
    }

    override fun onFailure(e: Exception) { Log.e("FirebaseCrashlytics", "Error fetching settings.", e) }

    override fun apply(o: Any?): Any? = when (kind) {
        1 -> o
        // DISTINCT lists a context once, however many events refer to it. Only contexts with at
        // least one event are returned.
        2 -> (o as SQLiteDatabase).rawQuery(
            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
            emptyArray(),
        ).use { cursor ->
            val result = ArrayList<ContextEntry>()
            while (cursor.moveToNext()) {
                val builder = ContextEntry.builder()
                // Column indices follow the SELECT order, and _id is not read.
                builder.setBackendName(cursor.getString(1))
                builder.priority = PriorityCodes.fromValue(cursor.getInt(2))
                val extras = cursor.getString(3)
                // Null extras stay null. Any other value is Base64-decoded with flags 0.
                builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                result.add(builder.build())
            }
            result
        }
        // True only when the cursor has at least one row.
        3 -> (o as Cursor).count > 0
        5 -> (o as Disposable)::class.java.simpleName
        // Each item is mapped by a kind-8 dispatcher, which reads its c field.
        6 -> ImmutableList.copyOf(g4_2.b0((o as DataProvider).itemCollection().items, TypedDispatcher(8)))
        8 -> o.let { (it as O_2).c }
        16 -> (o.let { it as KeyedValue }).key
        else -> o.let { it as KeyedValue }.value
    }
}
