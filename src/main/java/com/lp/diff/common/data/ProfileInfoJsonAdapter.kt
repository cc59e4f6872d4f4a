/*
 * Reads and writes ProfileInfo as a JSON object with the keys email, serverUserTypeCode and
 * expirationTime. fromJson matches each key against the options table by index and decodes its
 * value through the shared String or Long adapter. It builds ProfileInfo only after the object
 * ends. toJson writes the three fields in that same order. A null value on a field, or a field
 * left absent, fails the read with the field's name.
 */
package com.lp.diff.common.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ProfileInfo, in the style codegen writes; all three fields are required.
 */
internal class ProfileInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileInfo>() {
    /**
     * The order here fixes the indexes 0, 1 and 2 that selectName returns in fromJson, so
     * reordering one side without the other mismatches fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "serverUserTypeCode",
        "expirationTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "email")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "expirationTime")

    override fun fromJson(reader: JsonReader): ProfileInfo {
        var email: String? = null
        var serverUserTypeCode: String? = null
        var expirationTime: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Duplicate keys are not rejected: a later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> email = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("email", "email", reader)
                1 -> serverUserTypeCode = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("serverUserTypeCode", "serverUserTypeCode", reader)
                2 -> expirationTime = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("expirationTime", "expirationTime", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unknown key's whole value, nested structures included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing fields are checked in the order email, serverUserTypeCode, expirationTime, so
        // only the first absent one is reported.
        return ProfileInfo(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            serverUserTypeCode = serverUserTypeCode
                ?: throw Util.missingProperty("serverUserTypeCode", "serverUserTypeCode", reader),
            expirationTime = expirationTime
                ?: throw Util.missingProperty("expirationTime", "expirationTime", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProfileInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("serverUserTypeCode")
        stringAdapter.toJson(writer, value.serverUserTypeCode)
        writer.name("expirationTime")
        longAdapter.toJson(writer, value.expirationTime)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ProfileInfo").append(')')
    }
}
