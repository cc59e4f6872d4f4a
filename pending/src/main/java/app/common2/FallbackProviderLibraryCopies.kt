// Library copies moved verbatim out of FallbackProvider. The tree
// builds FallbackProvider as a wait dialog's cancel listener (26), a stack trace filter (8) and
// flag sources; these members copy library internals that nothing reaches: CameraX's empty
// capture result (getTagBundle, getAeState … getTimestamp), Firebase component wrapping
// (wrapComponents), media3's empty sample stream (isReady, parseStatus), fastjson's java.sql
// codec (apply), an OAID reader (getOaid), measurement flag resolution (resolveValue), a version
// policy and length calculator, and the no-arg constructor. The original class header is kept
// below. Stays in pending.
package app.common2

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CaptureResult
import android.os.Parcel
import androidx.camera.core.impl.CameraCaptureMetaData.AeState
import androidx.camera.core.impl.CameraCaptureMetaData.AfState
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState
import androidx.camera.core.impl.CameraCaptureMetaData.FlashState
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.CameraCaptureResult
import app.base.ValueHolder
import app.binder.BinderConnection
import app.common.PropertyConverter
import app.common.VersionPolicy
import app.decoder.SampleBuffer
import app.device.DeviceIdProvider
import app.diary.DiaryActionHandler
import app.factory.NamedFactory
import app.measurement.FlagRegistry
import app.measurement.FlagSource
import app.media.SampleSource
import app.media.util.DateParser
import app.support.SupportListener
import app.text.LengthCalculator
import app.version.VersionSelection
import app.wrap.ComponentBuilder
import com.alibaba.fastjson.JSONException
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.z3_2
import com.google.firebase.components.ComponentRegistrar
import java.math.BigDecimal
import java.sql.Time
import java.util.Calendar
import java.util.Date
import app.debug.StackTraceFilter
import app.dialog.CancelListener
import app.diary.timeline.DiaryItemListener

private class FallbackProviderLibraryCopies(@JvmField val kind: Int) : SampleSource, StackTraceFilter, LengthCalculator, CancelListener, SupportListener,
    CameraCaptureResult, com.alibaba.fastjson.util.Function<Any?, Any?>, DiaryItemListener, VersionPolicy, DiaryActionHandler, FlagSource, DeviceIdProvider {

    /**
     * Kind 10 matches no branch in resolveValue, so this instance uses its else branch.
     */
    constructor() : this(10) {
        ValueHolder(1)
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun apply(obj: Any?): Any? {
        if (obj == null) {
            return null
        }
        // Time must be tested before Date because java.sql.Time is a Date subclass, so an existing
        // Time is returned as is instead of being copied.
        if (obj is Time) {
            return obj
        }
        if (obj is Date) {
            return Time(obj.time)
        }
        if (obj is Calendar) {
            return Time(obj.timeInMillis)
        }
        // Any object that is not a Number or String leaves millis at 0 and ends in the
        // JSONException below.
        var millis = if (obj is BigDecimal) {
            com.alibaba.fastjson.util.s_2.b0(obj)
        } else if (obj is Number) {
            obj.toLong()
        } else {
            0L
        }
        if (obj is String) {
            val str = obj
            // An empty string or "null" in any letter case counts as no value rather than as an
            // error.
            if (str.isEmpty() || "null".equals(str, ignoreCase = true)) {
                return null
            }
            millis = if (com.alibaba.fastjson.util.s_2.V(str)) {
                str.toLong()
            } else {
                // Text shaped like "12:30:45" (eight characters, colons at index 2 and 5) goes to
                // Time.valueOf, which throws on an out-of-range field.
                if (str.length == 8 && str[2] == ':' && str[5] == ':') {
                    return Time.valueOf(str)
                }
                val dateParser = DateParser(str)
                // Text that fails ISO date scanning throws here rather than falling back to 0.
                if (!dateParser.scanIsoDate(false)) {
                    throw JSONException("can not cast to Timestamp, value : $str")
                }
                dateParser.calendar.time.time
            }
        }
        // Zero and negative millis are rejected, so a time at or before the epoch cannot be
        // converted even from a Number.
        if (millis <= 0L) {
            throw JSONException("can not cast to Date, value : $obj")
        }
        return Time(millis)
    }

    override fun getTagBundle(): TagBundle {
        return TagBundle.emptyBundle()
    }

    override fun getCount(position: Long): Int {
        return 0
    }

    // Wraps every named component with a factory carrying its name.
    @Suppress("UNCHECKED_CAST")
    fun wrapComponents(registrar: ComponentRegistrar): List<ComponentBuilder> {
        val list = ArrayList<ComponentBuilder>()
        for (component in registrar.components as List<ComponentBuilder>) {
            var current = component
            val name: String? = current.name
            // Components without a name are added unchanged; list order always follows the
            // registrar.
            if (name != null) {
                val factory = NamedFactory(name, 19, current)
                val kind = current.kind
                val events = current.events
                val providedTypes = current.providedTypes
                val dependencies = current.dependencies
                val instantiation = current.instantiation
                // Every other field of the original builder is carried over; only the factory is
                // replaced.
                current = ComponentBuilder(name, providedTypes, dependencies, instantiation, kind, factory, events)
            }
            list.add(current)
        }
        return list
    }

    override fun getAeState(): AeState {
        return AeState.UNKNOWN
    }

    override fun getCaptureResult(): CaptureResult? {
        return null
    }

    override fun getAfState(): AfState {
        return AfState.UNKNOWN
    }

    override fun getAwbState(): AwbState {
        return AwbState.UNKNOWN
    }

    override fun getFlashState(): FlashState {
        return FlashState.UNKNOWN
    }

    override fun getTimestamp(): Long {
        return -1L
    }

    override fun onReset() {
        // no-op
    }

    override fun getOaid(context: Context): String? {
        val connection = BinderConnection(1)
        val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE")
        intent.setPackage("com.huawei.hwid")
        // Flag 1 is Context.BIND_AUTO_CREATE; unbinding in the finally below happens only when
        // this bind succeeded.
        if (context.bindService(intent, connection, 1)) {
            try {
                val binder = connection.getBinder()
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                // Both parcels are recycled before the service is unbound, whether the call
                // returns or throws.
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                    binder.transact(1, data, reply, 0)
                    // A remote exception rethrown here is caught below, so any failure yields
                    // null.
                    reply.readException()
                    return reply.readString()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            } catch (e: Exception) {
                return null
            } finally {
                context.unbindService(connection)
            }
        }
        return null
    }

    override fun computeLength(bytes: ByteArray, offset: Int, length: Int): Int {
        return length
    }

    override fun parseStatus(holder: androidx.work.impl.model.e_2, buffer: SampleBuffer, flags: Int): Int {
        buffer.flags = 4
        return -4
    }

    // 0 when neither version exists, -1 when the local one is at least as new, else 1.
    override fun resolveVersion(context: Context, str: String, propertyConverter: PropertyConverter): VersionSelection {
        val result = VersionSelection()
        result.localVersion = propertyConverter.localVersion(context, str)
        // Remote lookup passes true only when no local version exists.
        result.remoteVersion = if (result.localVersion != 0) {
            propertyConverter.remoteVersion(context, str, false)
        } else {
            propertyConverter.remoteVersion(context, str, true)
        }
        // Equal versions, such as local 3 and remote 3, select the local one.
        result.selection = if (result.localVersion == 0 && result.remoteVersion == 0) {
            0
        } else if (result.localVersion >= result.remoteVersion) {
            -1
        } else {
            1
        }
        return result
    }

    override fun resolveValue(): Any? {
        // Each branch reads the registry first so that it is initialized.
        return when (kind) {
            19 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.l.b() as String?
            }
            20 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                (S2_2.K.b() as Long).toInt()
            }
            21 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.F.b() as Long
            }
            22 -> {
                FlagRegistry.flags
                A3_2.b.get()
                (C3_2.d.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.flags
                Q2_2.b.get()
                S2_2.w0.b() as String?
            }
            24 -> {
                FlagRegistry.flags
                x3_2.b.a.a as y3_2
                z3_2.a.b() as Boolean
            }
            else -> {
                // Reached for kind 25 and for any other kind, including 10 from the no-arg
                // constructor.
                FlagRegistry.flags
                Z2_2.b.a.a as a3_2
                b3_2.a.b() as Boolean
            }
        }
    }
}
