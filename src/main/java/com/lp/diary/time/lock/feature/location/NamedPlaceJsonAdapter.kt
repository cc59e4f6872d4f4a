/*
 * Converts NamedPlace to and from a JSON object with five keys, passing each value to an adapter
 * obtained from the given Moshi instance. fromJson records in a bitmask which defaulted keys
 * appeared. When all four did, it calls the primary constructor; otherwise it calls Kotlin's
 * synthetic defaults constructor through reflection, which it looks up once and caches. toJson
 * always writes all five keys.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class NamedPlaceJsonAdapter(moshi: Moshi) : JsonAdapter<NamedPlace>() {
    /**
     * The key order fixes the indexes that selectName returns, and the when branches in fromJson
     * match them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("placeUuid", "name",
        "position", "isDeleted", "placeUpdateTime")

    private val placeUuidAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "placeUuid")

    private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val positionAdapter: JsonAdapter<LocationSnapshot> =
        moshi.adapter(LocationSnapshot::class.java, emptySet(), "position")

    private val deletedAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isDeleted")

    private val placeUpdateTimeAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "placeUpdateTime")

    /**
     * Volatile so a constructor found on one thread is visible to other threads; a race only
     * repeats the reflective lookup.
     */
    @Volatile
    private var cachedConstructor: java.lang.reflect.Constructor<NamedPlace>? = null

    override fun fromJson(reader: JsonReader): NamedPlace? {
        var placeUuid: String? = null
        var name: String? = null
        var position: LocationSnapshot? = null
        var deleted: Boolean? = false
        var placeUpdateTime: Long? = 0L
        // All bits set asks for every default. Bits 1 to 4 belong to name, position, isDeleted and
        // placeUpdateTime and are cleared as each is read, so reading all four leaves 0xFFFFFFE1.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // placeUuid has no default, so it takes no bit. A JSON null fails here, while an
                // absent key fails only after the whole object has been read.
                0 -> placeUuid = placeUuidAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("placeUuid", "placeUuid", reader)
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    // Cleared even for a JSON null, so an explicit null is passed on instead of
                    // the default.
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    position = positionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("position", "position", reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    deleted = deletedAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isDeleted", "isDeleted", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    placeUpdateTime = placeUpdateTimeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("placeUpdateTime", "placeUpdateTime", reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
            }
        }
        reader.endObject()
        // Every defaulted property was read, so the primary constructor can be used.
        if (mask == 0xFFFFFFE1.toInt()) {
            // The casts hold because reaching this point means position, isDeleted and
            // placeUpdateTime were each read past a non-null check.
            @Suppress("UNCHECKED_CAST")
            return NamedPlace(placeUuid = placeUuid
                ?: throw Util.missingProperty("placeUuid", "placeUuid", reader),
                name = name,
                position = position as LocationSnapshot,
                isDeleted = deleted as Boolean,
                placeUpdateTime = placeUpdateTime as Long)
        }

        // Example: with only placeUuid and position present, the mask is 0xFFFFFFFB, which leaves
        // bits 1, 3 and 4 set. The constructor then uses the defaults for name, isDeleted and
        // placeUpdateTime, and the trailing null fills the marker parameter.
        return (cachedConstructor ?: NamedPlace::class.java.getDeclaredConstructor(String::class.java, String::class.java, LocationSnapshot::class.java, Boolean::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }).newInstance(placeUuid
            ?: throw Util.missingProperty("placeUuid", "placeUuid", reader), name, position, deleted,
            placeUpdateTime, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: NamedPlace?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("placeUuid")
        placeUuidAdapter.toJson(writer, value.placeUuid)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("position")
        positionAdapter.toJson(writer, value.position)
        writer.name("isDeleted")
        val deleted = value.isDeleted
        deletedAdapter.toJson(writer, deleted)
        writer.name("placeUpdateTime")
        val placeUpdateTime = value.placeUpdateTime
        placeUpdateTimeAdapter.toJson(writer, placeUpdateTime)
        writer.endObject()
    }

    override fun toString(): String {
        return (com.tencent.mm.opensdk.modelbiz.a_2.h(32,
            "GeneratedJsonAdapter(NamedPlace)"))
    }
}
