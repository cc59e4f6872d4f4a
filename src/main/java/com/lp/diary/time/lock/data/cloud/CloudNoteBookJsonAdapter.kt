/*
 * Moshi adapter that reads and writes CloudNoteBook as a JSON object with six fields. fromJson
 * collects each field into a nullable local as its name appears, in any order, and builds the
 * object only after the whole JSON object is read. toJson writes the fields in a fixed order. Both
 * directions use the per-type adapters obtained from the Moshi instance at construction.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CloudNoteBookJsonAdapter(moshi: Moshi) : JsonAdapter<CloudNoteBook>() {
  /**
   * Each name's position here is the number selectName returns, so this order must match the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid",
      "name", "bg", "sortNum", "lastUpdateTime", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "uuid")

  /**
   * Shared by both sortNum and status.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "sortNum")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "lastUpdateTime")

  override fun toString(): String {
    return buildString(35) {
      append("GeneratedJsonAdapter(").append("CloudNoteBook").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): CloudNoteBook {
    var uuid: String? = null
    var name: String? = null
    var bg: String? = null
    var sortNum: Int? = null
    var lastUpdateTime: Long? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options.
      when (reader.selectName(options)) {
        // A JSON null for any field throws at once rather than leaving it unset; a repeated name
        // overwrites the earlier value.
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> bg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bg", "bg", reader)
        3 -> sortNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortNum",
            "sortNum", reader)
        4 -> lastUpdateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdateTime",
            "lastUpdateTime", reader)
        5 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes the unknown name and skipValue its value, so the loop resumes at the
          // next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the JSON is still null here and throws missingProperty; for example, an
    // object lacking status fails even when all other fields are present.
    return CloudNoteBook(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        bg = bg ?: throw Util.missingProperty("bg", "bg", reader),
        sortNum = sortNum ?: throw Util.missingProperty("sortNum", "sortNum", reader),
        lastUpdateTime = lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime",
            "lastUpdateTime", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CloudNoteBook?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("bg")
    stringAdapter.toJson(writer, value.bg)
    writer.name("sortNum")
    intAdapter.toJson(writer, value.sortNum)
    writer.name("lastUpdateTime")
    longAdapter.toJson(writer, value.lastUpdateTime)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
