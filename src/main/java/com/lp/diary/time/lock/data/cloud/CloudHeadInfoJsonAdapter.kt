/*
 * Converts CloudHeadInfo to and from JSON with Moshi, reading and writing six named properties
 * through per-type delegate adapters. While reading, a bit mask records which properties appeared.
 * When all six are present it calls the primary constructor directly. Otherwise it looks up,
 * caches and calls the Kotlin default-arguments constructor by reflection, passing the mask so
 * absent properties are marked. Writing always emits all six properties in the same fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudHeadInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CloudHeadInfo>() {
    /**
     * Positions here are the indices selectName returns, so they must stay in step with the when
     * branches in fromJson and with the mask bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icon", "content", "isSys", "challengeInfo", "lastUpdateTime", "minVersion")
    /**
     * One String adapter serves icon, content and challengeInfo.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "icon")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, setOf(), "isSys")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, setOf(), "lastUpdateTime")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "minVersion")
    /**
     * Filled on the first read that lacks a property. Volatile so other threads see the stored
     * constructor; a race between threads only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CloudHeadInfo>? = null

        override fun toString(): String {
        // Capacity 35 is the exact length: 21 for the prefix, 13 for the class name and 1 for the
        // closing parenthesis.
        return buildString(35) { append("GeneratedJsonAdapter(").append("CloudHeadInfo").append(')') }
        }

        override fun fromJson(reader: JsonReader): CloudHeadInfo {
        var icon: String? = null
        var content: String? = null
        // Absent properties keep these starting values, which reach the reflective constructor
        // alongside their still-set mask bits.
        var isSys: Boolean? = false
        var challengeInfo: String? = null
        var lastUpdateTime: Long? = 0L
        var minVersion: Int? = 0
        reader.beginObject()
        // Each bit still set marks a property missing from the JSON
        var mask0 = -1
        while (reader.hasNext()) {
        when (reader.selectName(options)) {
        -1 -> {
        reader.skipName()
        reader.skipValue()
        }
        0 -> {
        icon = stringAdapter.fromJson(reader)
        if (icon == null) {
        // A JSON null for any property throws instead of falling back to a default; only a missing
        // key reaches the default path.
        throw Util.unexpectedNull("icon", "icon", reader)
        }
        // Bit 0 belongs to icon, and -2 has every bit set except bit 0, so the and clears it.
        // Later branches clear bits 1 to 5 with -3, -5, -9, -17 and -33.
        mask0 = mask0 and -2
        }
        1 -> {
        content = stringAdapter.fromJson(reader)
        if (content == null) {
        throw Util.unexpectedNull("content", "content", reader)
        }
        mask0 = mask0 and -3
        }
        2 -> {
        isSys = booleanAdapter.fromJson(reader)
        if (isSys == null) {
        throw Util.unexpectedNull("isSys", "isSys", reader)
        }
        mask0 = mask0 and -5
        }
        3 -> {
        challengeInfo = stringAdapter.fromJson(reader)
        if (challengeInfo == null) {
        throw Util.unexpectedNull("challengeInfo", "challengeInfo", reader)
        }
        mask0 = mask0 and -9
        }
        4 -> {
        lastUpdateTime = longAdapter.fromJson(reader)
        if (lastUpdateTime == null) {
        throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
        }
        mask0 = mask0 and -17
        }
        5 -> { // minVersion
        minVersion = intAdapter.fromJson(reader)
        if (minVersion == null) {
        throw Util.unexpectedNull("minVersion", "minVersion", reader)
        }
        mask0 = mask0 and -33
        }
        }
        }
        reader.endObject()
        // All properties present: use the primary constructor
        if (mask0 == -64) {
        return CloudHeadInfo(
        icon = icon!!,
        content = content!!,
        isSys = isSys!!,
        challengeInfo = challengeInfo!!,
        lastUpdateTime = lastUpdateTime!!,
        minVersion = minVersion!!
        )
        } else {
        // The parameter list is the six property types, an Int for the mask and the
        // default-constructor marker, matching the signature Kotlin generates for constructors
        // with default arguments.
        val localConstructor: Constructor<CloudHeadInfo> = this.constructorRef ?:
        CloudHeadInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
        }
        // The trailing null fills the marker parameter. Kotlin's synthetic constructor uses each
        // set mask bit to pick that parameter's default.
        return localConstructor.newInstance(
        icon,
        content,
        isSys,
        challengeInfo,
        lastUpdateTime,
        minVersion,
        mask0,
        null
        )
        }
        }

        override fun toJson(writer: JsonWriter, value_: CloudHeadInfo?) {
            if (value_ == null) {
                // A null value is rejected here; wrapping the adapter with nullSafe is the way to
                // write null.
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }
            writer.beginObject()
            writer.name("icon")
            stringAdapter.toJson(writer, value_.icon)
            writer.name("content")
            stringAdapter.toJson(writer, value_.content)
            writer.name("isSys")
            booleanAdapter.toJson(writer, value_.isSys)
            writer.name("challengeInfo")
            stringAdapter.toJson(writer, value_.challengeInfo)
            writer.name("lastUpdateTime")
            longAdapter.toJson(writer, value_.lastUpdateTime)
            writer.name("minVersion")
            intAdapter.toJson(writer, value_.minVersion)
            writer.endObject()
        }

}
