/*
 * Wraps a value whose meaning depends on an integer kind fixed at construction. The kind-only
 * constructor creates a fresh default object chosen by kind, and the other constructors take a
 * given value or leave it null. The paint accessor, equals and toString each read kind to decide
 * how value is treated.
 */
package china.user

import android.content.Context
import android.graphics.Paint
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.video.internal.encoder.InvalidConfigException
import androidx.media3.common.Timeline.Window as M_2
import app.common2.SettingsProvider
import com.google.common.collect.ImmutableList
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

/**
 * Base holder whose [value] is interpreted according to [kind].
 */
abstract class TypedHolder {

    val kind: Int

    var value: Any? = null

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }


    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> value = M_2()
            13 -> value = HashSet<Any>()
            14 -> {
                value = Paint()
                // This must follow the assignment above, because the paint getter casts whatever
                // value currently holds.
                paint.isAntiAlias = true
            }
            else -> {
                // Every kind other than 11, 13 and 14 gets an ArrayDeque with initial capacity 20.
                value = ArrayDeque<Any>(20)
            }
        }
    }

    /**
     * Throws when value is null, and a value that is not a Paint fails the cast instead.
     */
    val paint: Paint
        get() = value as Paint?
            ?: throw UninitializedPropertyAccessException("lateinit property paint has not been initialized")

    override fun equals(other: Any?): Boolean {
        when (kind) {
            // Kind 7 compares by reference identity.
            7 -> return this === other
            else -> return super.equals(other)
        }
    }

    override fun toString(): String {
        when (kind) {
            17 -> {
                val builder = StringBuilder()
                val values = this.value as List<*>
                // An empty list yields an empty string, while a list of 1 and 2 yields values=[1,
                // 2].
                if (!values.isEmpty()) {
                    builder.append("values=")
                    builder.append(values.toTypedArray().contentToString())
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    companion object {
        fun clearBuilder(builder: StringBuilder?) {
            // A null builder is ignored; otherwise its length drops to zero so it can be reused.
            builder?.delete(0, builder.length)
        }
    }
}
