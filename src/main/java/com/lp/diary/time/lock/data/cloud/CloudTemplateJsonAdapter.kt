/*
 * Reads and writes CloudTemplate as a JSON object with seven keys using Moshi. fromJson walks the
 * object once, matches each key by index against the options table and stores its value in a
 * nullable local. After the object closes, it builds the template and throws for the first
 * property, in argument order, that never appeared. CloudTemplate declares no defaults, so every
 * key is required and no mask or reflective constructor is needed. toJson writes the keys in
 * declaration order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CloudTemplateJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CloudTemplate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "templateName",
      "templateDesc", "templateJson", "sortNum", "lastUpdateTime", "status")

  /**
   * This one adapter serves all four string fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uuid")

  /**
   * Shared by sortNum and status.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sortNum")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "lastUpdateTime")

  override fun fromJson(reader: JsonReader): CloudTemplate {
    reader.beginObject()
    var uuid: String? = null
    var templateName: String? = null
    var templateDesc: String? = null
    var templateJson: String? = null
    var sortNum: Int? = null
    var lastUpdateTime: Long? = null
    var status: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Extra keys are tolerated: each name and its value are discarded.
          reader.skipName()
          reader.skipValue()
        }
        // A key present with an explicit JSON null fails here with unexpectedNull. A key that is
        // absent fails later with missingProperty. For example, {"uuid":null} fails at this line,
        // while {} fails when the constructor arguments are checked.
        0 -> uuid = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("uuid", "uuid", reader)
        1 -> templateName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("templateName", "templateName", reader)
        2 -> templateDesc = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("templateDesc", "templateDesc", reader)
        3 -> templateJson = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("templateJson", "templateJson", reader)
        4 -> sortNum = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sortNum", "sortNum", reader)
        5 -> lastUpdateTime = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
        6 -> status = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("status", "status", reader)
      }
    }
    reader.endObject()
    // Each Elvis operator runs in argument order, so a JSON object missing both uuid and status
    // reports uuid.
    return CloudTemplate(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        templateName = templateName ?: throw Util.missingProperty("templateName", "templateName",
            reader),
        templateDesc = templateDesc ?: throw Util.missingProperty("templateDesc", "templateDesc",
            reader),
        templateJson = templateJson ?: throw Util.missingProperty("templateJson", "templateJson",
            reader),
        sortNum = sortNum ?: throw Util.missingProperty("sortNum", "sortNum", reader),
        lastUpdateTime = lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime",
            "lastUpdateTime", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CloudTemplate?) {
    // A null value is rejected, so callers that need to write null must wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.name("templateName")
    stringAdapter.toJson(writer, value_.templateName)
    writer.name("templateDesc")
    stringAdapter.toJson(writer, value_.templateDesc)
    writer.name("templateJson")
    stringAdapter.toJson(writer, value_.templateJson)
    writer.name("sortNum")
    intAdapter.toJson(writer, value_.sortNum)
    writer.name("lastUpdateTime")
    longAdapter.toJson(writer, value_.lastUpdateTime)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  /**
   * 35 is the exact length: 21 characters for "GeneratedJsonAdapter(", 13 for "CloudTemplate" and
   * 1 for ")".
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("CloudTemplate").append(')') }
}
