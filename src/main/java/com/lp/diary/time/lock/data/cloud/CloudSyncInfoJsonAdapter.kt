/*
 * Converts CloudSyncInfo objects to and from JSON objects with nine fixed keys, using Moshi's
 * streaming reader and writer. fromJson collects each recognised key into a local variable and
 * records in an Int bit mask which defaulted parameters were present. It then calls the primary
 * constructor directly, or, when any defaulted key was absent, calls a defaults-aware constructor
 * found by reflection and cached in constructorRef. toJson writes the same nine keys back in the
 * order listed in options. The four delegate adapters are built once from the Moshi passed in and
 * are shared by both directions.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudSyncInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CloudSyncInfo>() {
    /**
     * selectName returns the position of a name in this list, so the when branches 0 to 8 in
     * fromJson depend on this order and must be renumbered if names are added or moved.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uuid",
        "lastUpdateTime",
        "diaryTime",
        "status",
        "pinTime",
        "metaUpdateTime",
        "favoriteTime",
        "favoriteUpdateTime",
        "commentUpdateTime"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "uuid"
    )

    /**
     * This primitive Long adapter is shared by lastUpdateTime and the five defaulted Long fields,
     * both for reading and writing.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "lastUpdateTime"
    )

    /**
     * The boxed Long type lets a JSON null be read and written for diaryTime, the only property
     * here that accepts null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "diaryTime"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "status"
    )

    @Volatile
    private var constructorRef: Constructor<CloudSyncInfo>? = null

    override fun fromJson(reader: JsonReader): CloudSyncInfo {
        var uuid_: String? = null
        var lastUpdateTime_: Long? = null
        var diaryTime_: Long? = null
        var status_: Int? = null
        var pinTime_: Long = 0
        var metaUpdateTime_: Long = 0
        var favoriteTime_: Long = 0
        var favoriteUpdateTime_: Long = 0
        var commentUpdateTime_: Long = 0
        // Starts with every bit set. Reading a defaulted key clears the bit at that parameter's
        // constructor position: diaryTime 2, pinTime 4, through commentUpdateTime 8. A bit still
        // set later tells the defaults constructor to use the declared default.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null property fails here. An absent key is
                    // only reported after the whole object is read, through missingProperty.
                    uuid_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                }
                1 -> {
                    lastUpdateTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                }
                2 -> {
                    // A JSON null still clears bit 2, so an explicit null replaces diaryTime's
                    // default, whereas an absent key keeps that default.
                    diaryTime_ = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    status_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                }
                4 -> {
                    pinTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pinTime", "pinTime", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    metaUpdateTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metaUpdateTime", "metaUpdateTime", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    favoriteTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favoriteTime", "favoriteTime", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    favoriteUpdateTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favoriteUpdateTime", "favoriteUpdateTime", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    commentUpdateTime_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentUpdateTime", "commentUpdateTime", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()

        // -501 is -1 with bits 2, 4, 5, 6, 7 and 8 cleared (4+16+32+64+128+256 = 500).
        if (mask0 == -501) { // 所有带默认值的参数都已由 JSON 赋值，直接构造避免反射
            return CloudSyncInfo(
                uuid = uuid_ ?: throw Util.missingProperty("uuid", "uuid", reader),
                lastUpdateTime = lastUpdateTime_ ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
                diaryTime = diaryTime_,
                status = status_ ?: throw Util.missingProperty("status", "status", reader),
                pinTime = pinTime_,
                metaUpdateTime = metaUpdateTime_,
                favoriteTime = favoriteTime_,
                favoriteUpdateTime = favoriteUpdateTime_,
                commentUpdateTime = commentUpdateTime_
            )
        } else { // 使用反射构造
            // Example: JSON lacking only pinTime leaves the mask at -501 or 0x10 = -485, so this
            // path runs, and the 0 placeholder in pinTime_ is ignored in favour of the declared
            // default.
            val localConstructor = this.constructorRef ?: run {
                val constructor = CloudSyncInfo::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Long::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
                constructor
            }

            // The argument order must match the parameter types passed to getDeclaredConstructor.
            // The trailing mask and the null DefaultConstructorMarker select which parameters take
            // their defaults.
            return localConstructor.newInstance(
                uuid_ ?: throw Util.missingProperty("uuid", "uuid", reader),
                lastUpdateTime_ ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
                diaryTime_, // Long?
                status_ ?: throw Util.missingProperty("status", "status", reader),
                pinTime_,
                metaUpdateTime_,
                favoriteTime_,
                favoriteUpdateTime_,
                commentUpdateTime_,
                mask0,
                null // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CloudSyncInfo?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written, including ones equal to their defaults, in the same order as
        // options.
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("lastUpdateTime")
        longAdapter.toJson(writer, value.lastUpdateTime)
        writer.name("diaryTime")
        nullableLongAdapter.toJson(writer, value.diaryTime)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("pinTime")
        longAdapter.toJson(writer, value.pinTime)
        writer.name("metaUpdateTime")
        longAdapter.toJson(writer, value.metaUpdateTime)
        writer.name("favoriteTime")
        longAdapter.toJson(writer, value.favoriteTime)
        writer.name("favoriteUpdateTime")
        longAdapter.toJson(writer, value.favoriteUpdateTime)
        writer.name("commentUpdateTime")
        longAdapter.toJson(writer, value.commentUpdateTime)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CloudSyncInfo)"
}
