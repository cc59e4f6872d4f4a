/*
 * Converts DiarySyncBucket objects to and from JSON objects with the keys schemaVersion,
 * minVersion, bucket and records. Each value is handled by an adapter obtained from the Moshi
 * instance at construction. fromJson reads the keys in any order into local variables and uses a
 * bit mask to track which defaulted parameters were present. It then calls either the plain
 * constructor or a reflective defaults constructor, which is looked up once and cached. toJson
 * writes all four keys in a fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** [JsonAdapter] for [DiarySyncBucket]. */
class DiarySyncBucketJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiarySyncBucket>() {
  /**
   * The key order here fixes the indices that selectName returns in fromJson: 0 schemaVersion, 1
   * minVersion, 2 bucket, 3 records.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("schemaVersion", "minVersion",
      "bucket", "records")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "schemaVersion")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bucket")

  private val listOfDiarySyncRecordAdapter: JsonAdapter<List<DiarySyncRecord>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DiarySyncRecord::class.java),
      emptySet(), "records")

  /**
   * This caches the reflective constructor, so a later call skips the lookup; concurrent first
   * calls may each look it up, and either result is reused.
   */
  @Volatile
  private var constructorRef: Constructor<DiarySyncBucket>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DiarySyncBucket").append(')') }

  override fun fromJson(reader: JsonReader): DiarySyncBucket {
    var schemaVersion: Int? = 0
    var minVersion: Int? = 0
    var bucket_: String? = null
    var records: List<DiarySyncRecord>? = null
    // Every bit starts set; bit 0 is cleared when schemaVersion is read and bit 1 when minVersion
    // is read, so a bit still set marks a parameter left at its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          schemaVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemaVersion",
              "schemaVersion", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          minVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minVersion",
              "minVersion", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          bucket_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bucket", "bucket",
              reader)
        }
        3 -> {
          records = listOfDiarySyncRecordAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "records", "records", reader)
        }
      }
    }
    reader.endObject()
    // With both bits cleared the mask is 0xfffffffc, so JSON with all four keys takes this branch,
    // while JSON lacking minVersion keeps bit 1 set and takes the other one.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return DiarySyncBucket(
        schemaVersion!!,
        minVersion!!,
        bucket_ ?: throw Util.missingProperty("bucket", "bucket", reader),
        records ?: throw Util.missingProperty("records", "records", reader)
      )
    } else {
      // Some defaulted parameters are missing, invoke the synthetic defaults constructor
      val localConstructor: Constructor<DiarySyncBucket> = this.constructorRef ?:
          DiarySyncBucket::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A set mask bit makes the constructor use that parameter's default and ignore the 0 passed
      // in; bucket and records have no mask bit and throw missingProperty if absent.
      return localConstructor.newInstance(
          schemaVersion,
          minVersion,
          bucket_ ?: throw Util.missingProperty("bucket", "bucket", reader),
          records ?: throw Util.missingProperty("records", "records", reader),
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: DiarySyncBucket?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("schemaVersion")
    intAdapter.toJson(writer, value_.schemaVersion)
    writer.name("minVersion")
    intAdapter.toJson(writer, value_.minVersion)
    writer.name("bucket")
    stringAdapter.toJson(writer, value_.bucket)
    writer.name("records")
    listOfDiarySyncRecordAdapter.toJson(writer, value_.records)
    writer.endObject()
  }
}
