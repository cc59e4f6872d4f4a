/*
 * Converts CloudSyncInfoList to and from a JSON object through Moshi, matching keys by index
 * against a fixed options table and passing each value to a child adapter chosen by field type.
 * fromJson gathers the five fields into locals and clears one mask bit for each key it sees. When
 * every key was seen, it calls the primary constructor directly. Otherwise it calls the class's
 * synthetic defaults constructor by reflection, looking it up once and caching it. toJson writes
 * the five keys in a fixed order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudSyncInfoListJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CloudSyncInfoList>() {
  /**
   * The order of these names sets the indexes that selectName returns, so the when branches and
   * mask bits in fromJson must follow it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("syncInfoList", "minVersion",
      "layout", "layoutStatus", "layoutSourceMissing")

  private val mutableListOfCloudSyncInfoAdapter: JsonAdapter<MutableList<CloudSyncInfo>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, CloudSyncInfo::class.java),
      emptySet(), "syncInfoList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "minVersion")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "layout")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "layoutSourceMissing")

  /**
   * Holds the cached defaults constructor; volatile makes a lookup done on one thread visible to
   * others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CloudSyncInfoList>? = null

  override fun fromJson(reader: JsonReader): CloudSyncInfoList {
    var syncInfoList: MutableList<CloudSyncInfo>? = null
    // The 0 is only a placeholder: if the key is absent, its mask bit stays set and the defaults
    // constructor uses the declared default instead.
    var minVersion: Int? = 0
    var layout: String? = null
    var layoutStatus: String? = null
    var layoutSourceMissing: Boolean? = null
    // Each bit cleared marks a property that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here, so only an absent key falls back to the default.
          syncInfoList = mutableListOfCloudSyncInfoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("syncInfoList", "syncInfoList", reader)
          // -2 is all ones except bit 0, so this clears bit 0; the later branches clear bits 1 to
          // 4 the same way.
          mask0 = mask0 and (-2) 
        }
        1 -> {
          minVersion = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minVersion", "minVersion", reader)
          mask0 = mask0 and (-3) 
        }
        2 -> {
          layout = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (-5) 
        }
        3 -> {
          layoutStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (-9) 
        }
        4 -> {
          layoutSourceMissing = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (-17) 
        }
      }
    }
    reader.endObject()
    // Clearing bits 0–4 of -1 gives 0xFFFFFFE0, so this holds only when all five keys appeared. If
    // only "layout" is missing, bit 2 stays set, the mask is 0xFFFFFFE4, and the else branch runs.
    if (mask0 == 0xFFFFFFE0.toInt()) {
      // All bits cleared means both required locals were assigned non-null values, so the !! casts
      // cannot fail.
      return CloudSyncInfoList(
        syncInfoList = syncInfoList!!,
        minVersion = minVersion!!,
        layout = layout,
        layoutStatus = layoutStatus,
        layoutSourceMissing = layoutSourceMissing,
      )
    } else {
      // The parameter list is the five properties, then the int mask, then the marker type; it
      // must match the synthetic constructor Kotlin emits for CloudSyncInfoList.
      val localConstructor: Constructor<CloudSyncInfoList> = this.constructorRef ?:
          CloudSyncInfoList::class.java.getDeclaredConstructor(MutableList::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Set bits in mask0 tell the constructor which arguments to replace with their declared
      // defaults, so a null syncInfoList is accepted here when its key was absent.
      return localConstructor.newInstance(
          syncInfoList,
          minVersion,
          layout,
          layoutStatus,
          layoutSourceMissing,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CloudSyncInfoList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("syncInfoList")
    mutableListOfCloudSyncInfoAdapter.toJson(writer, value_.syncInfoList)
    writer.name("minVersion")
    intAdapter.toJson(writer, value_.minVersion)
    writer.name("layout")
    nullableStringAdapter.toJson(writer, value_.layout)
    writer.name("layoutStatus")
    nullableStringAdapter.toJson(writer, value_.layoutStatus)
    writer.name("layoutSourceMissing")
    nullableBooleanAdapter.toJson(writer, value_.layoutSourceMissing)
    writer.endObject()
  }

  /**
   * The capacity 39 is the exact length: 21 characters for "GeneratedJsonAdapter(", 17 for
   * "CloudSyncInfoList" and 1 for ")".
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CloudSyncInfoList").append(')') }
}
