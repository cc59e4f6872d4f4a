/*
 * Reads and writes one ServerProduct JSON object with five string fields. Each name is matched
 * against a prebuilt options list, and its value is decoded with a single shared String adapter.
 * Reading fails on an explicit null or an absent field. Writing always emits all five names in the
 * same fixed order.
 */
package com.lp.channel.china.pay.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ServerProduct, in the style codegen writes; all five fields are required.
 */
internal class ServerProductJsonAdapter(moshi: Moshi) : JsonAdapter<ServerProduct>() {
    /**
     * selectName returns a name's position in this list, so the order here must match the when
     * branches 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subjectId", "title", "desc",
        "formatValue", "realValue")

    /**
     * All five fields are strings, so this one adapter serves every one of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "subjectId")

    override fun fromJson(reader: JsonReader): ServerProduct {
        var subjectId: String? = null
        var title: String? = null
        var desc: String? = null
        var formatValue: String? = null
        var realValue: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A name that appears twice overwrites the earlier value, so the last one read wins.
            when (reader.selectName(options)) {
                0 -> subjectId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("subjectId", "subjectId", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> desc = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("desc", "desc", reader)
                3 -> formatValue = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("formatValue", "formatValue", reader)
                4 -> realValue = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("realValue", "realValue", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent fields are only detected after the whole object is consumed. For example, an
        // object without realValue is read to its end and then throws missingProperty for
        // realValue.
        return ServerProduct(
            subjectId = subjectId ?: throw Util.missingProperty("subjectId", "subjectId", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            desc = desc ?: throw Util.missingProperty("desc", "desc", reader),
            formatValue = formatValue ?: throw Util.missingProperty("formatValue", "formatValue", reader),
            realValue = realValue ?: throw Util.missingProperty("realValue", "realValue", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ServerProduct?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as the options list: subjectId, title, desc,
        // formatValue, realValue.
        writer.beginObject()
        writer.name("subjectId")
        stringAdapter.toJson(writer, value.subjectId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("desc")
        stringAdapter.toJson(writer, value.desc)
        writer.name("formatValue")
        stringAdapter.toJson(writer, value.formatValue)
        writer.name("realValue")
        stringAdapter.toJson(writer, value.realValue)
        writer.endObject()
    }

    /**
     * The capacity 35 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 13
     * for "ServerProduct" and 1 for ")".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ServerProduct").append(')')
    }
}
