/*
 * Converts CloudLabTagList to and from a JSON object with the keys "tagLabList" and "minVersion",
 * handing the values to list and int adapters taken from the given Moshi instance. fromJson
 * accepts the keys in any order and skips unknown ones. It clears one bit in a mask for each key
 * it finds, and that mask decides how the object is built: directly when both keys were present,
 * or through a cached reflective constructor so Kotlin defaults fill the missing ones. toJson
 * always writes both keys.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudLabTagListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CloudLabTagList>() {
    /**
     * Index order matters: selectName returns 0 for "tagLabList" and 1 for "minVersion", matching
     * the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tagLabList", "minVersion")

    private val mutableListOfCloudLabTagAdapter: JsonAdapter<MutableList<CloudLabTag>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, CloudLabTag::class.java),
            emptySet(), "tagLabList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "minVersion")

    @Volatile
    private var constructorRef: Constructor<CloudLabTagList>? = null

    override fun fromJson(reader: JsonReader): CloudLabTagList {
        var tagLabList: MutableList<CloudLabTag>? = null
        // The 0 is a placeholder: if the key never appears, its mask bit stays set and the
        // constructor ignores this value in favour of the default.
        var minVersion: Int? = 0
        // All bits start set; bit 0 stands for tagLabList and bit 1 for minVersion, and each is
        // cleared once its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    tagLabList = mutableListOfCloudLabTagAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here rather than falling back to a
                    // default.
                    if (tagLabList == null) throw Util.unexpectedNull("tagLabList", "tagLabList",
                        reader)
                    mask0 = mask0 and (1.inv())
                }

                1 -> {
                    minVersion = intAdapter.fromJson(reader)
                    if (minVersion == null) throw Util.unexpectedNull("minVersion", "minVersion",
                        reader)
                    mask0 = mask0 and (2.inv())
                }
            }
        }
        reader.endObject()
        // Clearing both low bits of -1 gives -4, so this branch means both keys were read; with
        // only tagLabList present the mask is -2, so the else branch runs.
        if (mask0 == -4) {
            @Suppress("UNCHECKED_CAST")
            return CloudLabTagList(
                tagLabList = tagLabList as MutableList<CloudLabTag>,
                minVersion = minVersion!!
            )
        } else {
            // Under Kotlin's convention, this constructor takes the parameters, then the mask
            // (where set bits select defaults), then a marker argument passed as null.
            val localConstructor: Constructor<CloudLabTagList> = this.constructorRef ?:
            CloudLabTagList::class.java.getDeclaredConstructor(MutableList::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                tagLabList,
                minVersion,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CloudLabTagList?) {
        if (value == null) {
            // Null values are refused; nullable callers must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tagLabList")
        mutableListOfCloudLabTagAdapter.toJson(writer, value.tagLabList)
        writer.name("minVersion")
        intAdapter.toJson(writer, value.minVersion)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("CloudLabTagList").append(')')
    }
}
