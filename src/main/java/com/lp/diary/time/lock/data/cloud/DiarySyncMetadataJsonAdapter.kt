/*
 * Converts DiarySyncMetadata objects to and from JSON objects whose eleven keys match its
 * properties. One Moshi adapter per value kind is shared across all properties of that kind.
 * fromJson scans the keys in any order, stores each value in a local variable and clears that
 * property's bit in a mask. If every defaulted property was present it calls the direct
 * constructor; otherwise it calls a reflective defaults constructor cached in a volatile field.
 * Only updatedAt is mandatory, and toJson writes every key in declaration order.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** [JsonAdapter] for [DiarySyncMetadata]. */
class DiarySyncMetadataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiarySyncMetadata>() {
  /**
   * A key's position in this list is the index selectName returns, and index n matches mask bit n
   * in fromJson; for example, placeIds is index 7 and clears 0x80.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
          "updatedAt",
          "status",
          "diaryTime",
          "weatherIds",
          "moodIds",
          "tagIds",
          "notebookIds",
          "placeIds",
          "pinTime",
          "favoriteTime",
          "commentsRef",
      )

  /**
   * This adapter is shared by updatedAt, pinTime and favoriteTime, and fromJson rejects a JSON
   * null for any of them with unexpectedNull.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(
          Long::class.javaPrimitiveType,
          emptySet(),
          "updatedAt",
      )

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(
          Int::class.javaPrimitiveType,
          emptySet(),
          "status",
      )

  /**
   * The boxed type lets a JSON null for diaryTime read as null instead of raising an error.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(
          Long::class.javaObjectType,
          emptySet(),
          "diaryTime",
      )

  /**
   * One adapter serves all five ID lists; a null or absent list leaves isHydrated returning false.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(
          Types.newParameterizedType(
              List::class.java,
              String::class.java,
          ),
          emptySet(),
          "weatherIds",
      )

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(
          String::class.java,
          emptySet(),
          "commentsRef",
      )

  @Volatile
  private var constructorRef: Constructor<DiarySyncMetadata>? = null

  override fun toString(): String =
      buildString(39) {
        append("GeneratedJsonAdapter(").append("DiarySyncMetadata").append(')')
      }

  override fun fromJson(reader: JsonReader): DiarySyncMetadata {
    // updatedAt has no default and no mask bit, so it starts null and must come from the JSON.
    var updatedAt: Long? = null
    // When its key is absent, this 0 is passed but ignored, and the defaults constructor uses 1
    // for status and 0 for pinTime and favoriteTime.
    var status: Int? = 0
    var diaryTime: Long? = null
    var weatherIds: List<String>? = null
    var moodIds: List<String>? = null
    var tagIds: List<String>? = null
    var notebookIds: List<String>? = null
    var placeIds: List<String>? = null
    var pinTime: Long? = 0L
    var favoriteTime: Long? = 0L
    var commentsRef: String? = null
    // All bits start set; bits 1 to 10 are cleared as the matching keys are read, and bit 0 is
    // never touched.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // There is no mask update here because presence of updatedAt is checked only when the
        // object is built.
        0 ->
            updatedAt =
                longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
        1 -> {
          status =
              intAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("status", "status", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit JSON null still clears the bit, so the property is set to null rather than
          // defaulted; both give null here.
          diaryTime = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          weatherIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          moodIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          tagIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          notebookIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          placeIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          pinTime =
              longAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("pinTime", "pinTime", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          favoriteTime =
              longAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("favoriteTime", "favoriteTime", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          commentsRef = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()

    // 0xfffff801 has bits 1 to 10 clear and bit 0 set, so it matches only when all ten defaulted
    // keys were read; JSON missing only pinTime keeps bit 8 set (0xfffff901) and falls through to
    // the reflective path.
    return if (mask0 == 0xfffff801.toInt()) {
      @Suppress("UNCHECKED_CAST")
      DiarySyncMetadata(
          updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          status = status!!,
          diaryTime = diaryTime,
          weatherIds = weatherIds,
          moodIds = moodIds,
          tagIds = tagIds,
          notebookIds = notebookIds,
          placeIds = placeIds,
          pinTime = pinTime!!,
          favoriteTime = favoriteTime!!,
          commentsRef = commentsRef,
      )
    } else {
      // The parameter list repeats the primary constructor's parameters, then adds an Int mask and
      // a marker, the form Kotlin uses for calls with default arguments.
      val localConstructor: Constructor<DiarySyncMetadata> =
          this.constructorRef
              ?: DiarySyncMetadata::class.java
                  .getDeclaredConstructor(
                      Long::class.javaPrimitiveType,
                      Int::class.javaPrimitiveType,
                      Long::class.javaObjectType,
                      List::class.java,
                      List::class.java,
                      List::class.java,
                      List::class.java,
                      List::class.java,
                      Long::class.javaPrimitiveType,
                      Long::class.javaPrimitiveType,
                      String::class.java,
                      Int::class.javaPrimitiveType,
                      Util.DEFAULT_CONSTRUCTOR_MARKER,
                  )
                  .also { this.constructorRef = it }
      // updatedAt is checked here too, so a missing updatedAt fails with missingProperty on either
      // path.
      localConstructor.newInstance(
          updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          status,
          diaryTime,
          weatherIds,
          moodIds,
          tagIds,
          notebookIds,
          placeIds,
          pinTime,
          favoriteTime,
          commentsRef,
          mask0,
          null,
      )
    }
  }

  /**
   * Null metadata throws; to write null, the adapter must be wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, metadata: DiarySyncMetadata?) {
    if (metadata == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("updatedAt")
    longAdapter.toJson(writer, metadata.updatedAt)
    writer.name("status")
    intAdapter.toJson(writer, metadata.status)
    writer.name("diaryTime")
    nullableLongAdapter.toJson(writer, metadata.diaryTime)
    writer.name("weatherIds")
    nullableListOfStringAdapter.toJson(writer, metadata.weatherIds)
    writer.name("moodIds")
    nullableListOfStringAdapter.toJson(writer, metadata.moodIds)
    writer.name("tagIds")
    nullableListOfStringAdapter.toJson(writer, metadata.tagIds)
    writer.name("notebookIds")
    nullableListOfStringAdapter.toJson(writer, metadata.notebookIds)
    writer.name("placeIds")
    nullableListOfStringAdapter.toJson(writer, metadata.placeIds)
    writer.name("pinTime")
    longAdapter.toJson(writer, metadata.pinTime)
    writer.name("favoriteTime")
    longAdapter.toJson(writer, metadata.favoriteTime)
    writer.name("commentsRef")
    nullableStringAdapter.toJson(writer, metadata.commentsRef)
    writer.endObject()
  }
}
