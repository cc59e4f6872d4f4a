/*
 * Reads and writes DiaryComment as a JSON object with six keys. While reading, an int mask records
 * which of the two defaulted properties, imageName and isDeleted, appeared. When both appeared,
 * the data class constructor is called directly. Otherwise a reflected defaults constructor,
 * cached in a volatile field, receives the mask so that Kotlin substitutes the missing defaults.
 * Absent required keys throw a missing-property error, and explicit nulls throw as soon as they
 * are read.
 */
package com.lp.diary.time.lock.feature.review

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DiaryCommentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiaryComment>() {
    /**
     * Positions here are the when indices below; imageName at 4 and isDeleted at 5 match their
     * mask bits.
     */
    private val options = JsonReader.Options.of(
        "uuid",
        "content",
        "createTime",
        "lastUpdateTime",
        "imageName",
        "isDeleted"
    )

    /**
     * One string adapter serves uuid, content and imageName, and one long adapter serves both
     * timestamps.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "uuid")
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "createTime")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isDeleted")

    /**
     * The field is volatile so that a lookup made on one thread is seen by others; a race only
     * repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DiaryComment>? = null

    override fun fromJson(reader: JsonReader): DiaryComment {
        var uuid: String? = null
        var content: String? = null
        var createTime: Long? = null
        var lastUpdateTime: Long? = null
        var imageName: String? = null
        var isDeleted: Boolean? = false
        // The value -1 sets every bit, so each defaulted parameter counts as missing until its key
        // is read. The initial null and false values above do not decide whether defaults apply;
        // only the mask does.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                2 -> createTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTime", "createTime", reader)
                3 -> lastUpdateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                4 -> {
                    imageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageName", "imageName", reader)
                    // Bit 4 (0x10) belongs to imageName, the fifth constructor parameter; clearing
                    // it makes the constructor keep the value read here.
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    isDeleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDeleted", "isDeleted", reader)
                    // Bit 5 (0x20) belongs to isDeleted. With both bits cleared, mask is -1 minus
                    // 48, which is -49.
                    mask = mask and 0x20.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both defaulted properties were present, so the primary constructor can be used directly.
        if (mask == -49) {
            // The non-null assertions hold because this path needs both keys to have been read,
            // and null values already threw.
            return DiaryComment(
                uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
                content = content ?: throw Util.missingProperty("content", "content", reader),
                createTime = createTime ?: throw Util.missingProperty("createTime", "createTime", reader),
                lastUpdateTime = lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
                imageName = imageName!!,
                isDeleted = isDeleted!!
            )
        }

        // Otherwise use the synthetic defaults constructor, passing the mask of missing properties.
        val constructor = constructorRef ?: DiaryComment::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Example: JSON with isDeleted but no imageName leaves mask at -17, so the null imageName
        // is replaced by the empty default while isDeleted keeps the parsed value; the trailing
        // null fills the marker parameter.
        return constructor.newInstance(
            uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
            content ?: throw Util.missingProperty("content", "content", reader),
            createTime ?: throw Util.missingProperty("createTime", "createTime", reader),
            lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
            imageName,
            isDeleted,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryComment?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are written unconditionally, defaults included, so the output does not
        // depend on defaults when it is read back.
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("createTime")
        longAdapter.toJson(writer, value.createTime)
        writer.name("lastUpdateTime")
        longAdapter.toJson(writer, value.lastUpdateTime)
        writer.name("imageName")
        stringAdapter.toJson(writer, value.imageName)
        writer.name("isDeleted")
        booleanAdapter.toJson(writer, value.isDeleted)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DiaryComment)"
}
