/*
 * Decodes a JSON object into a CloudMood and encodes a CloudMood back to JSON through Moshi,
 * delegating each property to a shared per-type adapter. Decoding goes fromJson, then readObject.
 * readObject fills one local per property, tracks which optional properties appeared in a bit
 * mask, and then builds the result. It calls the primary constructor when both optional properties
 * were present, and otherwise calls the Kotlin default-argument constructor, found by reflection
 * and cached. Encoding writes every property under a fixed name in a fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudMoodJsonAdapter(moshi: Moshi) : JsonAdapter<CloudMood>() {
    /**
     * selectName returns the position of the matched name in this list. Each when branch below and
     * the mask bits 9 and 10 depend on these positions, so reordering or inserting names breaks
     * decoding.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uuid",
        "name",
        "sortNum",
        "lastUpdateTime",
        "status",
        "score",
        "type",
        "coreFileName",
        "moodColor",
        "nameOverride",
        "contentUpdateTime",
    )

    /**
     * One String adapter serves uuid, name, coreFileName and moodColor; the name argument only
     * labels the first of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uuid")

    /**
     * Shared by sortNum, status and type; a JSON null read through it is rejected by the checks in
     * readObject.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "sortNum")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "lastUpdateTime")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType!!, emptySet(), "score")

    /**
     * The nullable adapters accept JSON null, so nameOverride and contentUpdateTime never trigger
     * unexpectedNull.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nameOverride")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "contentUpdateTime")

    @Volatile
    private var constructorRef: Constructor<CloudMood>? = null

    override fun fromJson(reader: JsonReader): CloudMood {
        reader.beginObject()
        return readObject(reader)
    }

    /**
     * Expects the reader to be just inside an object already opened by beginObject; it consumes
     * the remaining members and the closing brace.
     */
    private fun readObject(reader: JsonReader): CloudMood {
        var uuid: String? = null
        var name: String? = null
        var sortNum: Int? = null
        var lastUpdateTime: Long? = null
        var status: Int? = null
        var score: Float? = null
        var type: Int? = null
        var coreFileName: String? = null
        var moodColor: String? = null
        var nameOverride: String? = null
        var contentUpdateTime: Long? = null
        // All bits start set; a cleared bit N means the parameter at position N was supplied, and
        // only bits 9 and 10 are ever cleared.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options are skipped with their values, so extra server fields
                    // do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uuid = stringAdapter.fromJson(reader)
                    // An explicit JSON null throws unexpectedNull here, while a key that never
                    // appears is reported later as missingProperty.
                    uuid ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    name ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    sortNum = intAdapter.fromJson(reader)
                    sortNum ?: throw Util.unexpectedNull("sortNum", "sortNum", reader)
                }
                3 -> {
                    lastUpdateTime = longAdapter.fromJson(reader)
                    lastUpdateTime ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                }
                4 -> {
                    status = intAdapter.fromJson(reader)
                    status ?: throw Util.unexpectedNull("status", "status", reader)
                }
                5 -> {
                    score = floatAdapter.fromJson(reader)
                    score ?: throw Util.unexpectedNull("score", "score", reader)
                }
                6 -> {
                    type = intAdapter.fromJson(reader)
                    type ?: throw Util.unexpectedNull("type", "type", reader)
                }
                7 -> {
                    coreFileName = stringAdapter.fromJson(reader)
                    coreFileName ?: throw Util.unexpectedNull("coreFileName", "coreFileName", reader)
                }
                8 -> {
                    moodColor = stringAdapter.fromJson(reader)
                    moodColor ?: throw Util.unexpectedNull("moodColor", "moodColor", reader)
                }
                9 -> {
                    nameOverride = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // passed through instead of the declared default.
                    mask = mask and 512.inv()
                }
                10 -> {
                    contentUpdateTime = nullableLongAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 9 (512) and 10 (1024) cleared is -1537, meaning both optional keys were
        // seen, so the plain constructor can take every value. If only nameOverride appears, the
        // mask is -513 and the reflective branch runs.
        return if (mask == -1537) {
            CloudMood(
                uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                sortNum = sortNum ?: throw Util.missingProperty("sortNum", "sortNum", reader),
                lastUpdateTime = lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                score = score ?: throw Util.missingProperty("score", "score", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                coreFileName = coreFileName ?: throw Util.missingProperty("coreFileName", "coreFileName", reader),
                moodColor = moodColor ?: throw Util.missingProperty("moodColor", "moodColor", reader),
                nameOverride = nameOverride,
                contentUpdateTime = contentUpdateTime
            )
        } else {
            // The parameter list mirrors CloudMood's eleven properties in declaration order, then
            // the Int mask and the DefaultConstructorMarker that Kotlin adds to its
            // default-argument constructor. Changing CloudMood's properties requires changing this
            // list to match.
            val constructor = constructorRef ?: CloudMood::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Where bit 9 or 10 is still set, the synthetic constructor ignores the null passed
            // and uses that parameter's declared default.
            constructor.newInstance(
                uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                sortNum ?: throw Util.missingProperty("sortNum", "sortNum", reader),
                lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                score ?: throw Util.missingProperty("score", "score", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                coreFileName ?: throw Util.missingProperty("coreFileName", "coreFileName", reader),
                moodColor ?: throw Util.missingProperty("moodColor", "moodColor", reader),
                nameOverride,
                contentUpdateTime,
                mask,
                null
            )
        }
    }

    /**
     * Nulls are rejected instead of written, so callers wanting JSON null must wrap this adapter
     * with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: CloudMood?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("sortNum")
        intAdapter.toJson(writer, value_.sortNum)
        writer.name("lastUpdateTime")
        longAdapter.toJson(writer, value_.lastUpdateTime)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("score")
        floatAdapter.toJson(writer, value_.score)
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("coreFileName")
        stringAdapter.toJson(writer, value_.coreFileName)
        writer.name("moodColor")
        stringAdapter.toJson(writer, value_.moodColor)
        writer.name("nameOverride")
        // Whether a null nameOverride or contentUpdateTime is emitted or dropped with its name
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.nameOverride)
        writer.name("contentUpdateTime")
        nullableLongAdapter.toJson(writer, value_.contentUpdateTime)
        writer.endObject()
    }

    /**
     * "GeneratedJsonAdapter(CloudMood)" is exactly 31 characters, matching the builder's initial
     * capacity.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("CloudMood").append(')')
    }
}
