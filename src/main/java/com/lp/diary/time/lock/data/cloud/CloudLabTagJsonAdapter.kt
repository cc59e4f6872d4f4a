/*
 * Converts CloudLabTag to and from JSON with Moshi, treating all five properties as required.
 * Reading collects each recognized value into a nullable local and skips unknown names. Once the
 * object closes, it builds the result through the primary constructor. A JSON null fails at once,
 * while an absent key fails only at the end, so the two errors are reported differently. Writing
 * always emits the five properties in declaration order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CloudLabTagJsonAdapter(moshi: Moshi) : JsonAdapter<CloudLabTag>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uuid", "name", "sortNum", "lastUpdateTime", "status")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "uuid")
    /**
     * Shared by sortNum and status.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "sortNum")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, setOf(), "lastUpdateTime")

        override fun toString(): String {
        // Capacity 33 is the exact length: 21 for the prefix, 11 for the class name and 1 for the
        // parenthesis.
        return buildString(33) { append("GeneratedJsonAdapter(").append("CloudLabTag").append(')') }
        }

        override fun fromJson(reader: JsonReader): CloudLabTag {
        var uuid: String? = null
        var name: String? = null
        // Null here means not yet seen. No defaults are applied, so each property must appear in
        // the JSON.
        var sortNum: Int? = null
        var lastUpdateTime: Long? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
        when (reader.selectName(options)) {
        -1 -> {
        reader.skipName()
        reader.skipValue()
        }
        // If a key repeats, each occurrence is read and the last value wins.
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> sortNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortNum", "sortNum", reader)
        3 -> lastUpdateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
        4 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
        }
        }

        reader.endObject()

        // Any property still null after the loop throws missingProperty naming that property, so a
        // partial object is never returned.
        return CloudLabTag(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        sortNum = sortNum ?: throw Util.missingProperty("sortNum", "sortNum", reader),
        lastUpdateTime = lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
        )
        }

        override fun toJson(writer: JsonWriter, value_: CloudLabTag?) {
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

        writer.endObject()
        }

}
