/*
 * Converts a DraftBean to and from a flat JSON object with sixteen required keys, using Moshi. The
 * constructor fetches one shared adapter per value type from the given Moshi. fromJson matches
 * each key against a fixed options table and keeps the value in a local slot. It builds the bean
 * only after the whole object has been read. toJson writes every property back under the same key
 * names, in the same order, and a key that is missing or set to null on read fails the whole
 * parse.
 */
package com.lp.diary.time.lock.data.draft

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @Describe 类似这种类就是可以用apt框架自己生成的
 */
@Suppress("unused", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
internal class DraftBeanJsonAdapter(moshi: Moshi) : JsonAdapter<DraftBean>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must follow the same order. Inserting a key in the middle would shift every later
     * index and send values to the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "smallContent",
        "richContent",
        "showTime",
        "globalTextSize",
        "globalTextColor",
        "globalLineSpaceScale",
        "globalTextSpaceScale",
        "globalAlignGravity",
        "labIds",
        "weatherIds",
        "moodIds",
        "noteBookIds",
        "picNames",
        "bgId",
        "textNum"
    )
    /**
     * Shared by all ten String properties. The name passed is only the field name used in error
     * reports, which is why the other string fields can reuse the title lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Looked up with the primitive long type and used only for showTime.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "showTime"
    )
    /**
     * Serves the three Int properties: globalTextSize, globalAlignGravity and textNum.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "globalTextSize"
    )
    /**
     * Serves both float scale properties, globalLineSpaceScale and globalTextSpaceScale.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType,
        emptySet(),
        "globalLineSpaceScale"
    )

    /**
     * Reads one JSON object into a DraftBean. Every property is required and non-null, and keys
     * not in the options table are ignored.
     */
    override fun fromJson(reader: JsonReader): DraftBean {
        // Each slot starts as null, so after the loop a null still means the key never appeared,
        // which is the case missingProperty reports.
        var title: String? = null
        var smallContent: String? = null
        var richContent: String? = null
        var showTime: Long? = null
        var globalTextSize: Int? = null
        var globalTextColor: String? = null
        var globalLineSpaceScale: Float? = null
        var globalTextSpaceScale: Float? = null
        var globalAlignGravity: Int? = null
        var labIds: String? = null
        var weatherIds: String? = null
        var moodIds: String? = null
        var noteBookIds: String? = null
        var picNames: String? = null
        var bgId: String? = null
        var textNum: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one in its slot.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected at once with unexpectedNull, rather than being
                // left to surface later as a missing property.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> smallContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("smallContent", "smallContent", reader)
                2 -> richContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("richContent", "richContent", reader)
                3 -> showTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTime", "showTime", reader)
                4 -> globalTextSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("globalTextSize", "globalTextSize", reader)
                5 -> globalTextColor = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("globalTextColor", "globalTextColor", reader)
                6 -> globalLineSpaceScale = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("globalLineSpaceScale", "globalLineSpaceScale", reader)
                7 -> globalTextSpaceScale = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("globalTextSpaceScale", "globalTextSpaceScale", reader)
                8 -> globalAlignGravity = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("globalAlignGravity", "globalAlignGravity", reader)
                9 -> labIds = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labIds", "labIds", reader)
                10 -> weatherIds = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("weatherIds", "weatherIds", reader)
                11 -> moodIds = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moodIds", "moodIds", reader)
                12 -> noteBookIds = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("noteBookIds", "noteBookIds", reader)
                13 -> picNames = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("picNames", "picNames", reader)
                14 -> bgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bgId", "bgId", reader)
                15 -> textNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textNum", "textNum", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, or the next selectName would
                    // land on the value instead of the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader is positioned after this object for whatever
        // reads next.
        reader.endObject()
        // Named arguments are evaluated top to bottom, so the first absent key in this list is the
        // one reported. For example, the input {"title":"a"} fails on smallContent even though
        // fourteen other keys are also missing.
        return DraftBean(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            smallContent = smallContent ?: throw Util.missingProperty("smallContent", "smallContent", reader),
            richContent = richContent ?: throw Util.missingProperty("richContent", "richContent", reader),
            showTime = showTime ?: throw Util.missingProperty("showTime", "showTime", reader),
            globalTextSize = globalTextSize ?: throw Util.missingProperty(
                "globalTextSize",
                "globalTextSize",
                reader
            ),
            globalTextColor = globalTextColor ?: throw Util.missingProperty(
                "globalTextColor", "globalTextColor", reader
            ),
            globalLineSpaceScale = globalLineSpaceScale ?: throw Util.missingProperty(
                "globalLineSpaceScale", "globalLineSpaceScale", reader
            ),
            globalTextSpaceScale = globalTextSpaceScale ?: throw Util.missingProperty(
                "globalTextSpaceScale", "globalTextSpaceScale", reader
            ),
            globalAlignGravity = globalAlignGravity ?: throw Util.missingProperty(
                "globalAlignGravity", "globalAlignGravity", reader
            ),
            labIds = labIds ?: throw Util.missingProperty("labIds", "labIds", reader),
            weatherIds = weatherIds ?: throw Util.missingProperty("weatherIds", "weatherIds", reader),
            moodIds = moodIds ?: throw Util.missingProperty("moodIds", "moodIds", reader),
            noteBookIds = noteBookIds ?: throw Util.missingProperty("noteBookIds", "noteBookIds", reader),
            picNames = picNames ?: throw Util.missingProperty("picNames", "picNames", reader),
            bgId = bgId ?: throw Util.missingProperty("bgId", "bgId", reader),
            textNum = textNum ?: throw Util.missingProperty("textNum", "textNum", reader)
        )
    }

    /**
     * Writes all sixteen properties as one object in the options order. Nothing is omitted, so the
     * output always carries every key that fromJson requires.
     */
    override fun toJson(writer: JsonWriter, bean: DraftBean?) {
        if (bean == null) {
            // A null bean is refused here; writing JSON null needs the nullSafe wrapper around
            // this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, bean.title)
        writer.name("smallContent")
        stringAdapter.toJson(writer, bean.smallContent)
        writer.name("richContent")
        stringAdapter.toJson(writer, bean.richContent)
        writer.name("showTime")
        longAdapter.toJson(writer, bean.showTime)
        writer.name("globalTextSize")
        intAdapter.toJson(writer, bean.globalTextSize)
        writer.name("globalTextColor")
        stringAdapter.toJson(writer, bean.globalTextColor)
        writer.name("globalLineSpaceScale")
        floatAdapter.toJson(writer, bean.globalLineSpaceScale)
        writer.name("globalTextSpaceScale")
        floatAdapter.toJson(writer, bean.globalTextSpaceScale)
        writer.name("globalAlignGravity")
        intAdapter.toJson(writer, bean.globalAlignGravity)
        writer.name("labIds")
        stringAdapter.toJson(writer, bean.labIds)
        writer.name("weatherIds")
        stringAdapter.toJson(writer, bean.weatherIds)
        writer.name("moodIds")
        stringAdapter.toJson(writer, bean.moodIds)
        writer.name("noteBookIds")
        stringAdapter.toJson(writer, bean.noteBookIds)
        writer.name("picNames")
        stringAdapter.toJson(writer, bean.picNames)
        writer.name("bgId")
        stringAdapter.toJson(writer, bean.bgId)
        writer.name("textNum")
        intAdapter.toJson(writer, bean.textNum)
        writer.endObject()
    }

    /**
     * Fixed label returned when the adapter is printed, for example in logs.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(DraftBean)"
    }
}
