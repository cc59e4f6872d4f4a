/*
 * Reads and writes CloudNoteBookList JSON objects. fromJson matches field names against a fixed
 * options table and records which fields appeared by clearing bits in mask0. If both fields
 * appeared, it calls the primary constructor. Otherwise it calls the synthetic default-arguments
 * constructor, found by reflection and cached, so the Kotlin defaults fill the gaps. toJson always
 * writes both fields in a fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudNoteBookListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CloudNoteBookList>() {
    /**
     * The option positions 0 and 1 are the indexes that selectName returns in fromJson's branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notebookList", "minVersion")

    private val mutableListOfCloudNoteBookAdapter:
            JsonAdapter<MutableList<CloudNoteBook>> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, CloudNoteBook::class.java),
        emptySet(), "notebookList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "minVersion")

    @Volatile
    private var constructorRef: Constructor<CloudNoteBookList>? = null

    override fun toString(): String = StringBuilder(39)
        .append("GeneratedJsonAdapter(").append("CloudNoteBookList").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): CloudNoteBookList {
        var notebookList: MutableList<CloudNoteBook>? = null
        // 0 is only a placeholder; the default constructor ignores it when bit 1 of the mask is
        // still set.
        var minVersion: Int? = 0
        // All bits start set, meaning "use default". Bit 0 stands for notebookList and bit 1 for
        // minVersion, and each field read clears its own bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    notebookList = mutableListOfCloudNoteBookAdapter.fromJson(reader)
                    if (notebookList == null) {
                        throw Util.unexpectedNull("notebookList", "notebookList", reader)
                    }
                    // For example, -1 and 0xfffffffe gives 0xfffffffe, which marks notebookList as
                    // present.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    minVersion = intAdapter.fromJson(reader)
                    if (minVersion == null) {
                        throw Util.unexpectedNull("minVersion", "minVersion", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits are cleared. If only notebookList appeared, the mask stays
        // 0xfffffffe, so minVersion gets its default of 3. An empty object leaves -1, so both
        // defaults apply.
        if (mask0 == 0xfffffffc.toInt()) {
            return CloudNoteBookList(
                notebookList = notebookList!!,
                minVersion = minVersion!!
            )
        } else {
            // The constructor is cached in a volatile field. Two threads racing here may each look
            // it up, but they store an equivalent Constructor.
            val localConstructor: Constructor<CloudNoteBookList> = this.constructorRef ?:
            CloudNoteBookList::class.java.getDeclaredConstructor(List::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which arguments to replace with defaults,
            // and the final null fills the marker parameter.
            return localConstructor.newInstance(notebookList, minVersion, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CloudNoteBookList?) {
        if (value_ == null) {
            // A null value is refused here; callers that need JSON null must use nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notebookList")
        mutableListOfCloudNoteBookAdapter.toJson(writer, value_.notebookList)
        writer.name("minVersion")
        intAdapter.toJson(writer, value_.minVersion)
        writer.endObject()
    }
}
