/*
 * Converts DiaryBackupBean to and from a JSON object with the string keys property and content,
 * reading and writing both through one shared String adapter. Keys may come in any order, and
 * unknown keys are skipped. A null value throws unexpectedNull, and a missing key throws
 * missingProperty once the object ends. Because neither field has a default, no bitmask or
 * reflective constructor is needed.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryBackupBeanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DiaryBackupBean>() {
  private val options: JsonReader.Options = JsonReader.Options.of("property", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "property")

  override fun fromJson(reader: JsonReader): DiaryBackupBean {
    var property_: String? = null
    var content: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> property_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("property_",
            "property", reader)
        1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run only after endObject, so a missing key is reported after the whole object
    // has been consumed.
    return DiaryBackupBean(
        property = property_ ?: throw Util.missingProperty("property_", "property", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DiaryBackupBean?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("property")
    stringAdapter.toJson(writer, value_.property)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DiaryBackupBean").append(')') }
}
