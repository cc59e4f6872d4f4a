/*
 * Converts DiarySyncArchive to and from a JSON object with the keys schemaVersion, minVersion and
 * records, using one Int adapter for both version fields and a list adapter for the records.
 * fromJson accepts keys in any order, skips unknown keys and throws on explicit nulls. Only the
 * two version fields are tracked in a bitmask, since they have defaults; records is required on
 * every path. When a version key is missing, the default-argument constructor is looked up once by
 * reflection, cached in constructorRef and called with the mask. toJson writes all three keys.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DiarySyncArchiveJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DiarySyncArchive>() {
  private val options: JsonReader.Options = JsonReader.Options.of("schemaVersion", "minVersion",
      "records")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "schemaVersion")

  private val listOfDiarySyncRecordAdapter: JsonAdapter<List<DiarySyncRecord>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DiarySyncRecord::class.java),
      emptySet(), "records")

  /**
   * Marked volatile so that a constructor cached by one thread is visible to the others;
   * concurrent first calls may each perform the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DiarySyncArchive>? = null

  override fun fromJson(reader: JsonReader): DiarySyncArchive {
    var mask0 = -1
    var schemaVersion: Int? = 0
    var minVersion: Int? = 0
    var records: List<DiarySyncRecord>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // schemaVersion
          schemaVersion = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("schemaVersion", "schemaVersion", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // minVersion
          minVersion = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minVersion", "minVersion", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // No mask bit is cleared here because records has no default; a missing records key is
        // caught below with missingProperty.
        2 -> {
          // records
          records = listOfDiarySyncRecordAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("records", "records", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"records":[]}, no version key is read, so mask0 stays -1 and the else branch passes it
    // on; the constructor then fills in schemaVersion 1 and minVersion 9.
    return if (mask0 == 0xfffffffc.toInt()) {
      DiarySyncArchive(
          schemaVersion = schemaVersion!!,
          minVersion = minVersion!!,
          records = records ?: throw Util.missingProperty("records", "records", reader)
      )
    } else {
      val localConstructor = this.constructorRef ?:
          DiarySyncArchive::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          schemaVersion,
          minVersion,
          records ?: throw Util.missingProperty("records", "records", reader),
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: DiarySyncArchive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("schemaVersion")
    intAdapter.toJson(writer, value_.schemaVersion)
    writer.name("minVersion")
    intAdapter.toJson(writer, value_.minVersion)
    writer.name("records")
    listOfDiarySyncRecordAdapter.toJson(writer, value_.records)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("DiarySyncArchive").append(')') }
}
