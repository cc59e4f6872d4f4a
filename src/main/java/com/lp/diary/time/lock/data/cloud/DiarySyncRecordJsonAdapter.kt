/*
 * Reads and writes DiarySyncRecord as a JSON object with the fields id, bodyUpdatedAt and
 * metadata, and hands each value to an adapter taken from the Moshi instance. fromJson gathers the
 * fields into nullable locals in whatever order they arrive and builds the record only after the
 * object closes. toJson writes the same three fields in a fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiarySyncRecordJsonAdapter(moshi: Moshi): JsonAdapter<DiarySyncRecord>() {
    /**
     * The order of names here sets the indexes that fromJson matches: id is 0, bodyUpdatedAt is 1
     * and metadata is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "bodyUpdatedAt",
        "metadata")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "bodyUpdatedAt")

    private val diarySyncMetadataAdapter: JsonAdapter<DiarySyncMetadata> =
        moshi.adapter(DiarySyncMetadata::class.java, emptySet(), "metadata")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DiarySyncRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): DiarySyncRecord {
        var id: String? = null
        var bodyUpdatedAt: Long? = null
        var metadata: DiarySyncMetadata? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A field present as explicit JSON null throws at once, unlike an absent field,
                // which fails only after the whole object has been read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("id", "id", reader)
                1 -> bodyUpdatedAt = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("bodyUpdatedAt", "bodyUpdatedAt", reader)
                2 -> metadata = diarySyncMetadataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("metadata", "metadata", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any of the three fields still unset after endObject throws a missing-property error, and
        // a field that appears twice keeps its last value.
        return DiarySyncRecord(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            bodyUpdatedAt = bodyUpdatedAt ?: throw Util.missingProperty("bodyUpdatedAt",
                "bodyUpdatedAt", reader),
            metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
        )
    }

    /**
     * Output always uses the order id, bodyUpdatedAt, metadata, whatever order the input had.
     */
    override fun toJson(writer: JsonWriter, value_: DiarySyncRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("bodyUpdatedAt")
        longAdapter.toJson(writer, value_.bodyUpdatedAt)
        writer.name("metadata")
        diarySyncMetadataAdapter.toJson(writer, value_.metadata)
        writer.endObject()
    }
}
