/*
 * Converts CloudTemplateList to and from a JSON object with the keys itemList and minVersion,
 * passing each value to a Moshi adapter obtained once in the constructor. fromJson reads keys in
 * any order, skips unknown keys and throws on explicit nulls. It records which keys appeared in a
 * bitmask. When a key is absent, it builds the object through the reflective default-argument
 * constructor, which it caches in constructorRef. toJson always writes both keys.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudTemplateListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CloudTemplateList>() {
  /**
   * The order of the keys here sets the indexes that selectName returns: 0 for itemList, 1 for
   * minVersion and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("itemList", "minVersion")

  private val mutableListOfCloudTemplateAdapter: JsonAdapter<MutableList<CloudTemplate>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, CloudTemplate::class.java),
      emptySet(), "itemList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "minVersion")

  @Volatile
  private var constructorRef: Constructor<CloudTemplateList>? = null

  override fun fromJson(reader: JsonReader): CloudTemplateList {
    // Every bit starts set. Bit 0 is cleared when itemList is read and bit 1 when minVersion is
    // read, so a bit still set marks a parameter left to its constructor default.
    var mask0 = -1
    var itemList: MutableList<CloudTemplate>? = null
    var minVersion: Int? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // itemList
          itemList = mutableListOfCloudTemplateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemList", "itemList", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // minVersion
          minVersion = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minVersion", "minVersion", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When both keys are present, the two low bits are cleared, giving 0xfffffffc, and the plain
    // constructor is used. With only itemList present, mask0 is 0xfffffffe, and the set bit 1
    // makes the default constructor supply minVersion.
    return if (mask0 == 0xfffffffc.toInt()) {
      CloudTemplateList(
          itemList = itemList as MutableList<CloudTemplate>,
          minVersion = minVersion!!
      )
    } else {
      val localConstructor = this.constructorRef ?:
          CloudTemplateList::class.java.getDeclaredConstructor(MutableList::class.java,
          Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          itemList,
          minVersion,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CloudTemplateList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemList")
    mutableListOfCloudTemplateAdapter.toJson(writer, value_.itemList)
    writer.name("minVersion")
    intAdapter.toJson(writer, value_.minVersion)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CloudTemplateList").append(')') }
}
