/*
 * Converts a CloudPropertyModel to and from a JSON object with sixteen fixed keys, using Moshi.
 * fromJson matches each key against the options table and reads its value with the string, int,
 * float or long adapter. It rejects a JSON null for any key, and it rejects an absent key for
 * every property except picNames. A bitmask records whether picNames was seen: if it was, the
 * model is built directly; if not, a Kotlin default-arguments constructor is found by reflection
 * and cached in constructorRef for later calls. toJson writes the same sixteen keys back in the
 * same order, so fromJson can read its output again.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CloudPropertyModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<CloudPropertyModel>() {
    /**
     * The index of each name here is the value selectName returns, and the when branches in
     * fromJson depend on it: title is 0, picNames is 13 and textNum is 15. Inserting or reordering
     * a name shifts every later index, so the branches must be renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "smallContent",
        "globalTextSize",
        "globalTextColor",
        "globalLineSpaceScale",
        "globalTextSpaceScale",
        "globalAlignGravity",
        "createTime",
        "showTime",
        "labIds",
        "weatherIds",
        "moodIds",
        "noteBookIds",
        "picNames",
        "bgId",
        "textNum"
    )
    /**
     * One adapter per value type is shared by every property of that type. The property name
     * passed in is only the one the adapter is requested under.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "title")
    /**
     * The int, float and long adapters are requested for the primitive classes, matching the
     * primitive constructor parameters used further down.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "globalTextSize")
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
        emptySet(), "globalLineSpaceScale")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createTime")

    @Volatile
    private var constructorRef: Constructor<CloudPropertyModel>? = null
    /**
     * Reads one JSON object and returns a model, or throws on a null value or a missing required
     * key. Each property starts as null, so after the loop "never seen" can be told apart from a
     * value that was read.
     */
    override fun fromJson(reader: JsonReader): CloudPropertyModel {
        var title: String? = null
        var smallContent: String? = null
        var globalTextSize: Int? = null
        var globalTextColor: String? = null
        var globalLineSpaceScale: Float? = null
        var globalTextSpaceScale: Float? = null
        var globalAlignGravity: Int? = null
        var createTime: Long? = null
        var showTime: Long? = null
        var labIds: String? = null
        var weatherIds: String? = null
        var moodIds: String? = null
        var noteBookIds: String? = null
        var picNames: String? = null
        var bgId: String? = null
        var textNum: Int? = null
        // Bit 13 is cleared once picNames is read; otherwise its default value is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a present key fails at once with unexpectedNull, before the
                    // rest of the object is read, and every branch below follows the same rule. If
                    // a key appears twice, the later value overwrites the earlier one.
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                1 -> {
                    smallContent = stringAdapter.fromJson(reader)
                    if (smallContent == null) {
                        throw Util.unexpectedNull("smallContent", "smallContent", reader)
                    }
                }
                2 -> {
                    globalTextSize = intAdapter.fromJson(reader)
                    if (globalTextSize == null) {
                        throw Util.unexpectedNull("globalTextSize",
                            "globalTextSize", reader)
                    }
                }
                3 -> {
                    globalTextColor = stringAdapter.fromJson(reader)
                    if (globalTextColor == null) {
                        throw Util.unexpectedNull("globalTextColor",
                            "globalTextColor", reader)
                    }
                }
                4 -> {
                    globalLineSpaceScale = floatAdapter.fromJson(reader)
                    if (globalLineSpaceScale == null) {
                        throw Util.unexpectedNull("globalLineSpaceScale",
                            "globalLineSpaceScale", reader)
                    }
                }
                5 -> {
                    globalTextSpaceScale = floatAdapter.fromJson(reader)
                    if (globalTextSpaceScale == null) {
                        throw Util.unexpectedNull("globalTextSpaceScale",
                            "globalTextSpaceScale", reader)
                    }
                }
                6 -> {
                    globalAlignGravity = intAdapter.fromJson(reader)
                    if (globalAlignGravity == null) {
                        throw Util.unexpectedNull("globalAlignGravity",
                            "globalAlignGravity", reader)
                    }
                }
                7 -> {
                    createTime = longAdapter.fromJson(reader)
                    if (createTime == null) {
                        throw Util.unexpectedNull("createTime",
                            "createTime", reader)
                    }
                }
                8 -> {
                    showTime = longAdapter.fromJson(reader)
                    if (showTime == null) {
                        throw Util.unexpectedNull("showTime",
                            "showTime", reader)
                    }
                }
                9 -> {
                    labIds = stringAdapter.fromJson(reader)
                    if (labIds == null) {
                        throw Util.unexpectedNull("labIds",
                            "labIds", reader)
                    }
                }
                10 -> {
                    weatherIds = stringAdapter.fromJson(reader)
                    if (weatherIds == null) {
                        throw Util.unexpectedNull("weatherIds",
                            "weatherIds", reader)
                    }
                }
                11 -> {
                    moodIds = stringAdapter.fromJson(reader)
                    if (moodIds == null) {
                        throw Util.unexpectedNull("moodIds",
                            "moodIds", reader)
                    }
                }
                12 -> {
                    noteBookIds = stringAdapter.fromJson(reader)
                    if (noteBookIds == null) {
                        throw Util.unexpectedNull("noteBookIds",
                            "noteBookIds", reader)
                    }
                }
                13 -> {
                    picNames = stringAdapter.fromJson(reader)
                    if (picNames == null) {
                        throw Util.unexpectedNull("picNames",
                            "picNames", reader)
                    }
                    // -8193 has every bit set except bit 13 (1 shl 13 is 8192), so -1 and -8193
                    // gives -8193. Bit 13 matches the position of picNames among the constructor
                    // parameters, counting title as 0.
                    mask0 = mask0 and -8193
                }
                14 -> {
                    bgId = stringAdapter.fromJson(reader)
                    if (bgId == null) {
                        throw Util.unexpectedNull("bgId",
                            "bgId", reader)
                    }
                }
                15 -> {
                    textNum = intAdapter.fromJson(reader)
                    if (textNum == null) {
                        throw Util.unexpectedNull("textNum",
                            "textNum", reader)
                    }
                }
            }
        }
        // The required-key checks run only after the whole object has been consumed, so an
        // unexpected null inside the object is reported before any missing key.
        reader.endObject()
        // mask0 equals -8193 only when picNames was read, since that is the only step that changes
        // it. Every value is then known, and the primary constructor is called directly with no
        // reflection. For example, JSON with all sixteen keys takes this path, while JSON lacking
        // picNames falls through with mask0 still at -1.
        if (mask0 == -8193) {
            if (title == null) {
                throw Util.missingProperty("title", "title", reader)
            }
            if (smallContent == null) {
                throw Util.missingProperty("smallContent", "smallContent", reader)
            }
            if (globalTextSize == null) {
                throw Util.missingProperty("globalTextSize", "globalTextSize", reader)
            }
            if (globalTextColor == null) {
                throw Util.missingProperty("globalTextColor", "globalTextColor", reader)
            }
            if (globalLineSpaceScale == null) {
                throw Util.missingProperty("globalLineSpaceScale", "globalLineSpaceScale", reader)
            }
            if (globalTextSpaceScale == null) {
                throw Util.missingProperty("globalTextSpaceScale", "globalTextSpaceScale", reader)
            }
            if (globalAlignGravity == null) {
                throw Util.missingProperty("globalAlignGravity", "globalAlignGravity", reader)
            }
            if (createTime == null) {
                throw Util.missingProperty("createTime", "createTime", reader)
            }
            if (showTime == null) {
                throw Util.missingProperty("showTime", "showTime", reader)
            }
            if (labIds == null) {
                throw Util.missingProperty("labIds", "labIds", reader)
            }
            if (weatherIds == null) {
                throw Util.missingProperty("weatherIds", "weatherIds", reader)
            }
            if (moodIds == null) {
                throw Util.missingProperty("moodIds", "moodIds", reader)
            }
            if (noteBookIds == null) {
                throw Util.missingProperty("noteBookIds", "noteBookIds", reader)
            }
            // picNames cannot be null here, because bit 13 is cleared only after a non-null read.
            // The cast just gives it a non-null type for the constructor call.
            picNames = picNames as String
            if (bgId == null) {
                throw Util.missingProperty("bgId", "bgId", reader)
            }
            if (textNum == null) {
                throw Util.missingProperty("textNum", "textNum", reader)
            }
            return CloudPropertyModel(
                title,
                smallContent,
                globalTextSize,
                globalTextColor,
                globalLineSpaceScale,
                globalTextSpaceScale,
                globalAlignGravity,
                createTime,
                showTime,
                labIds,
                weatherIds,
                moodIds,
                noteBookIds,
                picNames,
                bgId,
                textNum
            )
        }
        // This point is reached only when picNames was absent. The constructor is looked up on the
        // first such call and reused from constructorRef afterwards.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameter types follow CloudPropertyModel's sixteen constructor parameters in
            // order, then an int for the default bitmask, then the marker class that Kotlin's
            // default-arguments constructor takes. If the model's parameters change in type or
            // order, this list must change with them, or getDeclaredConstructor throws
            // NoSuchMethodException.
            localConstructor = CloudPropertyModel::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Integer::class.javaPrimitiveType,
                String::class.java, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                Integer::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java,
                String::class.java, Integer::class.javaPrimitiveType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // The lookup above runs before these checks, so input with a missing required key still
        // caches the constructor. picNames is not checked here, because its declared default is
        // used instead.
        if (title == null) {
            throw Util.missingProperty("title", "title", reader)
        }
        if (smallContent == null) {
            throw Util.missingProperty("smallContent", "smallContent", reader)
        }
        if (globalTextSize == null) {
            throw Util.missingProperty("globalTextSize", "globalTextSize", reader)
        }
        if (globalTextColor == null) {
            throw Util.missingProperty("globalTextColor", "globalTextColor", reader)
        }
        if (globalLineSpaceScale == null) {
            throw Util.missingProperty("globalLineSpaceScale", "globalLineSpaceScale", reader)
        }
        if (globalTextSpaceScale == null) {
            throw Util.missingProperty("globalTextSpaceScale", "globalTextSpaceScale", reader)
        }
        if (globalAlignGravity == null) {
            throw Util.missingProperty("globalAlignGravity", "globalAlignGravity", reader)
        }
        if (createTime == null) {
            throw Util.missingProperty("createTime", "createTime", reader)
        }
        if (showTime == null) {
            throw Util.missingProperty("showTime", "showTime", reader)
        }
        if (labIds == null) {
            throw Util.missingProperty("labIds", "labIds", reader)
        }
        if (weatherIds == null) {
            throw Util.missingProperty("weatherIds", "weatherIds", reader)
        }
        if (moodIds == null) {
            throw Util.missingProperty("moodIds", "moodIds", reader)
        }
        if (noteBookIds == null) {
            throw Util.missingProperty("noteBookIds", "noteBookIds", reader)
        }
        if (bgId == null) {
            throw Util.missingProperty("bgId", "bgId", reader)
        }
        if (textNum == null) {
            throw Util.missingProperty("textNum", "textNum", reader)
        }
        // picNames is passed as null while mask0 keeps bit 13 set, which tells the constructor to
        // apply the declared default for that parameter. The final null fills the marker slot, and
        // the eighteen arguments must line up with the parameter types above.
        val result = localConstructor.newInstance(
            title,
            smallContent,
            globalTextSize,
            globalTextColor,
            globalLineSpaceScale,
            globalTextSpaceScale,
            globalAlignGravity,
            createTime,
            showTime,
            labIds,
            weatherIds,
            moodIds,
            noteBookIds,
            picNames,
            bgId,
            textNum,
            mask0,
            null
        )
        return result
    }

    /**
     * Writes a non-null model as one object. A null value throws NullPointerException, so callers
     * that may hold null must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CloudPropertyModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All sixteen keys are always written in options order, with no check for default values,
        // so picNames appears even when it came from its default.
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("smallContent")
        stringAdapter.toJson(writer, value.smallContent)
        writer.name("globalTextSize")
        intAdapter.toJson(writer, value.globalTextSize)
        writer.name("globalTextColor")
        stringAdapter.toJson(writer, value.globalTextColor)
        writer.name("globalLineSpaceScale")
        floatAdapter.toJson(writer, value.globalLineSpaceScale)
        writer.name("globalTextSpaceScale")
        floatAdapter.toJson(writer, value.globalTextSpaceScale)
        writer.name("globalAlignGravity")
        intAdapter.toJson(writer, value.globalAlignGravity)
        writer.name("createTime")
        longAdapter.toJson(writer, value.createTime)
        writer.name("showTime")
        longAdapter.toJson(writer, value.showTime)
        writer.name("labIds")
        stringAdapter.toJson(writer, value.labIds)
        writer.name("weatherIds")
        stringAdapter.toJson(writer, value.weatherIds)
        writer.name("moodIds")
        stringAdapter.toJson(writer, value.moodIds)
        writer.name("noteBookIds")
        stringAdapter.toJson(writer, value.noteBookIds)
        writer.name("picNames")
        stringAdapter.toJson(writer, value.picNames)
        writer.name("bgId")
        stringAdapter.toJson(writer, value.bgId)
        writer.name("textNum")
        intAdapter.toJson(writer, value.textNum)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the model, shown whenever the adapter is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(CloudPropertyModel)"
    }
}
