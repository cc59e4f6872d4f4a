/*
 * Decodes and encodes CloudMoodList as a JSON object holding a moodList array and a minVersion
 * number. The list adapter delegates each element to the CloudMood adapter. A bit mask records
 * which of the two keys appeared. When both are present the primary constructor is called.
 * Otherwise the reflective default-argument constructor is called, so that missing keys take the
 * defaults declared on CloudMoodList.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudMoodListJsonAdapter(moshi: Moshi) : JsonAdapter<CloudMoodList>() {
    /**
     * Position 0 maps to mask bit 0 and position 1 to bit 1; the when branches depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("moodList", "minVersion")

    private val mutableListOfCloudMoodAdapter: JsonAdapter<MutableList<CloudMood>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, CloudMood::class.java), emptySet(), "moodList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "minVersion")

    @Volatile
    private var constructorRef: Constructor<CloudMoodList>? = null

    override fun fromJson(reader: JsonReader): CloudMoodList {
        // Starting at 0 gives the primitive Int parameter a non-null placeholder when the key is
        // absent; the constructor then replaces it with the default 10.
        var minVersion: Int? = 0
        reader.beginObject()
        var moodList: MutableList<CloudMood>? = null
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    moodList = mutableListOfCloudMoodAdapter.fromJson(reader)
                    moodList ?: throw Util.unexpectedNull("moodList", "moodList", reader)
                    // The bit is cleared only after the null check, so a cleared bit guarantees a
                    // non-null value.
                    mask = mask and 1.inv()
                }
                1 -> {
                    minVersion = intAdapter.fromJson(reader)
                    minVersion ?: throw Util.unexpectedNull("minVersion", "minVersion", reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 1 cleared is -4. For example, {"moodList":[]} leaves mask at -2, so
        // minVersion falls back to 10.
        return if (mask == -4) {
            // Both the cast and !! hold here because each bit is cleared only after its null check
            // passed.
            CloudMoodList(moodList as MutableList<CloudMood>, minVersion!!)
        } else {
            // The parameter types are moodList, minVersion, the default mask and Kotlin's
            // DefaultConstructorMarker, in that order.
            val constructor = constructorRef ?: CloudMoodList::class.java.getDeclaredConstructor(
                MutableList::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // A null moodList is passed only when bit 0 is still set, in which case the
            // constructor substitutes a new empty list.
            constructor.newInstance(
                moodList,
                minVersion,
                mask,
                null
            )
        }
    }

    /**
     * Both properties are written every time, moodList first, and a null CloudMoodList is rejected
     * rather than written.
     */
    override fun toJson(writer: JsonWriter, value_: CloudMoodList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("moodList")
        mutableListOfCloudMoodAdapter.toJson(writer, value_.moodList)
        writer.name("minVersion")
        intAdapter.toJson(writer, value_.minVersion)
        writer.endObject()
    }

    /**
     * "GeneratedJsonAdapter(CloudMoodList)" is 35 characters long.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CloudMoodList").append(')')
    }
}
