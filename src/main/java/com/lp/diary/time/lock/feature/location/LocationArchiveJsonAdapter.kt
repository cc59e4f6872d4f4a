/*
 * Converts LocationArchive to and from a JSON object with the keys "version" and "places", passing
 * each value to an adapter obtained from the given Moshi. fromJson records in a bitmask which keys
 * it read and builds the object directly when both arrived, otherwise through the cached Kotlin
 * defaults constructor. toJson always writes both keys, version first.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LocationArchiveJsonAdapter(moshi: Moshi) : JsonAdapter<LocationArchive>() {
  /**
   * Index 0 selects version and index 1 selects places, matching the mask bits cleared in
   * fromJson; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "places")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "version")

  private val listOfNamedPlaceAdapter: JsonAdapter<List<NamedPlace>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NamedPlace::class.java), emptySet(),
      "places")

  @Volatile
  private var cachedConstructor: Constructor<LocationArchive>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LocationArchive)"

  override fun fromJson(reader: JsonReader): LocationArchive {
    // Starts at 0 rather than null so that, when the key is absent, the reflective call can still
    // unbox it into the primitive int parameter; the bit left set makes the constructor ignore
    // this value.
    var version: Int? = 0
    var places: List<NamedPlace>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          version = intAdapter.fromJson(reader)
          if (version == null) {
            throw Util.unexpectedNull("version", "version", reader)
          }
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          places = listOfNamedPlaceAdapter.fromJson(reader)
          if (places == null) {
            throw Util.unexpectedNull("places", "places", reader)
          }
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when bits 0 and 1 are both cleared. Example: JSON with just "version" leaves mask0
    // at 0xfffffffe, so places is passed as null with bit 1 set, and the constructor supplies its
    // default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LocationArchive(
          places = places!!,
          version = version!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.cachedConstructor ?:
          LocationArchive::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.cachedConstructor = it }
      return localConstructor.newInstance(version, places, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: LocationArchive?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value_.version)

    writer.name("places")
    listOfNamedPlaceAdapter.toJson(writer, value_.places)

    writer.endObject()
  }
}
