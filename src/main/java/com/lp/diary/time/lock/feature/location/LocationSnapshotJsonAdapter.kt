/*
 * Converts LocationSnapshot to and from a JSON object with ten keys, one per property. It shares
 * one nullable String adapter across the seven text fields and one nullable Double adapter across
 * latitude, longitude and accuracyMeters. fromJson accepts keys in any order, clears a mask bit
 * for each key it sees and chooses a constructor path from the final mask. toJson writes every key
 * in declaration order.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LocationSnapshotJsonAdapter(moshi: Moshi) : JsonAdapter<LocationSnapshot>() {
  /**
   * A key's position in this list is both the index selectName returns and the mask bit cleared
   * for it, so reordering the list means changing the masks too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("formattedAddress", "countryCode",
      "administrativeArea", "subAdministrativeArea", "locality", "subLocality", "latitude",
      "longitude", "coordinateSystem", "accuracyMeters")

  /**
   * Shared by all seven String fields; a missing or null value leaves the property null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "formattedAddress")

  /**
   * Uses the boxed Double type so that JSON null reads as null instead of failing as a primitive
   * would.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")

  @Volatile
  private var cachedConstructor: Constructor<LocationSnapshot>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LocationSnapshot)"

  override fun fromJson(reader: JsonReader): LocationSnapshot {
    var formattedAddress: String? = null
    var countryCode: String? = null
    var administrativeArea: String? = null
    var subAdministrativeArea: String? = null
    var locality: String? = null
    var subLocality: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var coordinateSystem: String? = null
    var accuracyMeters: Double? = null
    // Bit n stays set until key n is read. An explicit JSON null also clears it, which changes
    // nothing here because every default is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          formattedAddress = nullableStringAdapter.fromJson(reader)
          // Each constant equals ~(1 shl n) for key index n; 0xfffffffe clears bit 0.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          countryCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          administrativeArea = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subAdministrativeArea = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          locality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          subLocality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          coordinateSystem = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          accuracyMeters = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is skipped together with its whole value, so extra fields do not make
          // parsing fail.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when all ten low bits are cleared. Example: JSON with just latitude and longitude
    // clears 0x40 and 0x80, leaving 0xffffff3f, so the defaults constructor runs and fills the
    // other eight properties with null.
    return if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      LocationSnapshot(
          formattedAddress = formattedAddress,
          countryCode = countryCode,
          administrativeArea = administrativeArea,
          subAdministrativeArea = subAdministrativeArea,
          locality = locality,
          subLocality = subLocality,
          latitude = latitude,
          longitude = longitude,
          coordinateSystem = coordinateSystem,
          accuracyMeters = accuracyMeters
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.cachedConstructor ?:
          LocationSnapshot::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
          Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.cachedConstructor = it }
      // Arguments follow the types passed to getDeclaredConstructor: the ten values, then the
      // mask, then null for the marker.
      localConstructor.newInstance(
          formattedAddress, 
          countryCode, 
          administrativeArea, 
          subAdministrativeArea, 
          locality, 
          subLocality, 
          latitude, 
          longitude, 
          coordinateSystem, 
          accuracyMeters, 
          mask0, 
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LocationSnapshot?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties go through the nullable adapters, so whether their keys appear depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("formattedAddress")
    nullableStringAdapter.toJson(writer, value_.formattedAddress)

    writer.name("countryCode")
    nullableStringAdapter.toJson(writer, value_.countryCode)

    writer.name("administrativeArea")
    nullableStringAdapter.toJson(writer, value_.administrativeArea)

    writer.name("subAdministrativeArea")
    nullableStringAdapter.toJson(writer, value_.subAdministrativeArea)

    writer.name("locality")
    nullableStringAdapter.toJson(writer, value_.locality)

    writer.name("subLocality")
    nullableStringAdapter.toJson(writer, value_.subLocality)

    writer.name("latitude")
    nullableDoubleAdapter.toJson(writer, value_.latitude)

    writer.name("longitude")
    nullableDoubleAdapter.toJson(writer, value_.longitude)

    writer.name("coordinateSystem")
    nullableStringAdapter.toJson(writer, value_.coordinateSystem)

    writer.name("accuracyMeters")
    nullableDoubleAdapter.toJson(writer, value_.accuracyMeters)

    writer.endObject()
  }
}
