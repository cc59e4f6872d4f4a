/*
 * Recovers a TemplateJson from JSON text without relying on key names: top-level values are
 * classified by type and shape, and a nested object's values are mapped onto Diary fields by
 * position. parseFallback scans the top-level values, keeping a tag-bearing string as the rich
 * content and a nested object as the diary source. It then hands that object to the positional
 * Diary parser, which reads values in key iteration order. Each value goes, with its 1-based
 * position, to a validate...OrDefault helper that keeps it or substitutes a default. Every failure
 * path logs and yields null rather than throwing, and the object holds no mutable state, so calls
 * do not affect each other.
 */
package com.lp.diary.time.lock.database.table

import android.util.Log
import android.view.Gravity
import com.tencent.mm.opensdk.modelbiz.a_2
import layout.PreferenceFactory
import app.diary.util2.DiaryUtils.Companion.logDebug
import org.json.JSONObject
import app.textpanel.ColorPalette
import app.util.Helpers

/**
 * 兜底JSON解析器
 *
 * 在JSON对象的值中按类型识别：
 * - 包含HTML标签的字符串：TemplateJson.richContent
 * - JSON对象：Diary（按值的顺序解析，不依赖字段名）
 */
object TemplateJsonFallbackParser {
    private const val TAG = "TemplateJsonFallbackParser"

    /**
     * 兜底解析
     *
     * @param json JSON字符串
     * @return TemplateJson对象，包含解析后的richContent和Diary对象；解析失败时返回null
     */
    fun parseFallback(json: String): TemplateJson? {
        return try {
            // Throws JSONException for malformed text or a root that is not an object, which the
            // outer catch turns into null.
            val jsonObject = JSONObject(json)

            // Both keep the last match seen: if several nested objects or several tag-bearing
            // strings exist, later keys overwrite earlier ones.
            var templateJsonObj: JSONObject? = null
            var templateRichContent: String? = null

            // 遍历JSON对象的所有key，找到richContent和Diary对象
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.get(key)

                // A JSON null arrives as JSONObject.NULL and, like numbers, booleans and arrays,
                // matches no branch and is ignored; strings without a recognised tag are skipped
                // as well.
                when (value) {
                    is String -> {
                        // 含HTML标签的字符串字段：TemplateJson.richContent
                        if(containsHtmlTags(value)){
                            // containsHtmlTags uses case-sensitive substring checks on a fixed tag
                            // list, so "<P>" or "<p class=x>" do not count, while "<img src=a>"
                            // does because only the prefix "<img" is tested.
                            templateRichContent = value
                            Log.i(TAG, "${Thread.currentThread().name}:识别到TemplateJson.richContent: ${value.take(50)}...")
                        }
                    }
                    is JSONObject -> {
                        // 对象字段：Diary
                        templateJsonObj = value
                        Log.i(TAG, "${Thread.currentThread().name}:识别到Diary对象，字段数: ${value.length()}")
                    }
                }
            }

            // 验证必要数据是否存在
            val finalTemplateRichContent = checkNotNull(templateRichContent) {
                // checkNotNull's lambda is inline, so this return leaves parseFallback with null
                // before any exception is built; the message is only logged.
                val msg = "兜底解析失败：未找到richContent字段"
                Log.e(TAG, "${Thread.currentThread().name}:$msg localizedMessage:${null}")
                return null
            }
            val finalDiaryObject = checkNotNull(templateJsonObj) {
                val msg = "兜底解析失败：未找到diary对象"
                Log.e(TAG, "${Thread.currentThread().name}:$msg localizedMessage:${null}")
                return null
            }

            // 解析Diary对象
            val diary = parseObfuscatedDiary(finalDiaryObject)
            // Null here means something threw while collecting values or building the Diary; a
            // missing or bad single field never causes it, since each one falls back to a default.
            if (diary == null) {
                val msg = "兜底解析失败：Diary对象解析失败"
                Log.e(TAG, "${Thread.currentThread().name}:$msg localizedMessage:${null}")
                return null
            }

            // 校验数据一致性
            if (finalTemplateRichContent != diary.richContent) {

                // A mismatch is only logged and the top-level string still wins. It also appears
                // when the diary value had no tag and was wrapped, e.g. "hi" became "<p>hi</p>".
                logDebug(TAG, "⚠️ 警告：TemplateJson.richContent与Diary.richContent不一致")
                logDebug(TAG, "Template: ${finalTemplateRichContent.take(50)}")
                logDebug(TAG, "Diary: ${diary.richContent.take(50)}")
            }

            Log.i(TAG, "${Thread.currentThread().name}:✅ 兜底解析成功！")

            // richContent comes from the top-level string, not from diary.richContent.
            TemplateJson(
                richContent = finalTemplateRichContent,
                diary = diary
            )
        } catch (e: Exception) {
            // Catches anything thrown above, such as JSONException, and reports it as null.
            val msg = "兜底解析异常: ${e.message}"
            Log.e(TAG, "${Thread.currentThread().name}:$msg localizedMessage:${e.localizedMessage}")
            null
        }
    }

    /**
     * 解析混淆字段名的Diary对象
     *
     * @param diaryObject 混淆字段名的Diary对象
     * @return Diary实体对象
     */
    private fun parseObfuscatedDiary(diaryObject: JSONObject): Diary? {
        return try {
            // Values are collected in keys() iteration order, so the mapping below is right only
            // when that order matches the order the Diary fields were written in; one inserted or
            // reordered key shifts every later field.
            val valuesList = mutableListOf<Any?>()

            // 遍历JSON对象的所有key，按顺序收集值
            val keys = diaryObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every value is kept whatever its type, including JSONObject.NULL and arrays, so
                // list positions match key positions one to one.
                val value = diaryObject.get(key)
                valuesList.add(value)
            }

            // 超出字段数时返回null
            fun getValueOrNull(index: Int): Any? =
                if (index < valuesList.size) valuesList[index] else null

            // Index i feeds the field logged as position i+1; for example, an object with 19
            // values leaves textNum (index 19) and status (index 20) to their defaults 0 and 1.
            Log.i(TAG, "${Thread.currentThread().name}:Diary对象包含 ${valuesList.size} 个字段，开始按顺序解析...")

            // 按照Diary字段的顺序映射值（带合理性验证）
            return Diary(
                uuid = validateUuidOrDefault(getValueOrNull(0), 1),
                title = validateStringOrDefault(getValueOrNull(1), 2, "title"),
                smallContent = validateStringOrDefault(getValueOrNull(2), 3, "smallContent"),
                draftContent = validateStringOrDefault(getValueOrNull(3), 4, "draftContent"),
                richContent = validateRichContentOrDefault(getValueOrNull(4), 5),
                createTime = validateTimestampOrDefault(getValueOrNull(5), 6, "createTime"),
                lastUpdateTime = validateTimestampOrDefault(getValueOrNull(6), 7, "lastUpdateTime"),
                showTime = validateTimestampOrDefault(getValueOrNull(7), 8, "showTime"),
                globalTextSize = validateTextSizeOrDefault(getValueOrNull(8), 9),
                globalTextColor = validateColorOrDefault(getValueOrNull(9), 10),
                globalLineSpaceScale = validateLineSpaceOrDefault(getValueOrNull(10), 11),
                globalTextSpaceScale = validateTextSpaceOrDefault(getValueOrNull(11), 12),
                globalAlignGravity = validateGravityOrDefault(getValueOrNull(12), 13),
                labIds = validateStringOrDefault(getValueOrNull(13), 14, "labIds"),
                weatherIds = validateStringOrDefault(getValueOrNull(14), 15, "weatherIds"),
                moodIds = validateStringOrDefault(getValueOrNull(15), 16, "moodIds"),
                noteBookIds = validateStringOrDefault(getValueOrNull(16), 17, "noteBookIds"),
                picNames = validateStringOrDefault(getValueOrNull(17), 18, "picNames"),
                bgId = validateBgIdOrDefault(getValueOrNull(18), 19),
                textNum = validateIntOrDefault(getValueOrNull(19), 20, "textNum"),
                status = validateStatusOrDefault(getValueOrNull(20), 21)
            )
        } catch (e: Exception) {
            // Reached if anything above throws; the caller treats this null as a failed parse.
            val msg = "解析Diary对象失败"
            Log.e(TAG, "${Thread.currentThread().name}:$msg localizedMessage:${e.localizedMessage}")
            null
        }
    }

    // ===== 合理性验证方法 =====

    private fun validateUuidOrDefault(value: Any?, index: Int): String {
        // Only a position past the end of the values gives Kotlin null here; a JSON null arrives
        // as JSONObject.NULL and is judged by its text, "null", which fails the shape check below.
        if (value == null) {
            // The replacement comes from Helpers.randomUuid; only its first 8 characters are
            // logged.
            val uuid = Helpers.randomUuid("toString(...)")
            val msg = "[$index] uuid 缺失，生成新UUID: ${uuid.take(8)}..."
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return uuid
        }

        val str = value.toString()
        // Shape check only: 36 characters with exactly four hyphens passes whatever fills the
        // rest, so an 8-4-4-4-12 id is kept while a 32-character id without hyphens is replaced.
        if (str.length == 36 && str.count { it == '-' } == 4) {
            val msg = "[$index] uuid: ${str.take(8)}..."
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            return str
        }

        val newUuid = Helpers.randomUuid("toString(...)")
        val msg = "[$index] uuid格式无效: $value, 生成新UUID"
        PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
        return newUuid
    }

    private fun validateStringOrDefault(value: Any?, index: Int, fieldName: String): String {
        // No content check: any non-null value is kept as its toString(), so the number 5 becomes
        // "5" and JSONObject.NULL becomes the text "null".
        if (value == null) {
            val msg = "[$index] $fieldName 缺失，使用空字符串"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return ""
        }

        val str = value.toString()
        // Empty strings are accepted; the marker only changes the log text, which is cut to 20
        // characters.
        val suffix = if (str.isEmpty()) "(空)" else str.take(20)
        val msg = "[$index] $fieldName: $suffix"
        a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
        return str
    }

    private fun validateTimestampOrDefault(value: Any?, index: Int, fieldName: String): Long {
        if (value == null) {
            // Missing timestamps take the current time, so two parses of the same text can give
            // different values.
            val currentTime = System.currentTimeMillis()
            val msg = "[$index] $fieldName 缺失，使用当前时间"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return currentTime
        }

        // org.json numbers arrive as Int, Long or Double; a Double is truncated toward zero, and a
        // string is parsed as a whole number, with unparsable text becoming 0L, which then fails
        // the range check below.
        val timestamp = when (value) {
            is Long -> value
            is Int -> value.toLong()
            is Double -> value.toLong()
            else -> value.toString().toLongOrNull() ?: 0L
        }

        // Both bounds are inclusive; anything outside, including 0 and negatives, is replaced by
        // the current time.
        val minTimestamp = 946684800000L
        val maxTimestamp = 7258118400000L

        return if (timestamp in minTimestamp..maxTimestamp) {
            val msg = "[$index] $fieldName: $timestamp"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            timestamp
        } else {
            val currentTime = System.currentTimeMillis()
            val msg = "[$index] $fieldName 超出合理范围: $timestamp, 使用当前时间"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            currentTime
        }
    }

    private fun validateRichContentOrDefault(value: Any?, index: Int): String {
        // Missing rich content becomes an empty paragraph rather than an empty string.
        if (value == null) {
            val msg = "[$index] richContent 缺失，使用空内容"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return "<p></p>"
        }

        val str = value.toString()

        // Same tag test as the top-level scan, so any string accepted there is kept here
        // unchanged.
        val hasHtmlTags = containsHtmlTags(str)

        return if (hasHtmlTags) {
            val msg = "[$index] richContent: ${str.take(50)}..."
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            str
        } else {
            // A tagless value is wrapped in a paragraph, e.g. "hello" becomes "<p>hello</p>".
            val msg = "[$index] richContent不包含HTML标签，自动包裹"
            Log.w(TAG, "${Thread.currentThread().name}:$msg")
            "<p>$str</p>"
        }
    }

    private fun validateTextSizeOrDefault(value: Any?, index: Int): Int {
        if (value == null) {
            val msg = "[$index] globalTextSize 缺失，使用默认值 18"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return 18
        }

        // Any Number is truncated, e.g. 18.9 gives 18; a non-number, even the string "20", falls
        // back to 18.
        val size = when (value) {
            is Number -> value.toInt()
            else -> 18
        }

        // Inclusive 12..30, so 12 and 30 are kept while 8 or 40 become 18.
        return if (size in 12..30) {
            val msg = "[$index] globalTextSize: $size"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            size
        } else {
            val msg = "[$index] globalTextSize 超出范围: $size, 使用默认值 18"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            18
        }
    }

    private fun validateColorOrDefault(value: Any?, index: Int): String {
        if (value == null) {
            val msg = "[$index] globalTextColor 缺失，使用默认值"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            // ColorPalette.textColorPrimary serves as the default for missing and malformed values
            // alike.
            return ColorPalette.textColorPrimary
        }

        val str = value.toString()
        // matches() needs the whole string to fit, so only # plus exactly six hex digits passes:
        // "#1A2B3C" is kept, while "#1A2B3C80" or "1A2B3C" get the palette default.
        val colorPattern = Regex("#[0-9a-fA-F]{6}")

        return if (str.matches(colorPattern)) {
            val msg = "[$index] globalTextColor: $str"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            str
        } else {
            val msg = "[$index] globalTextColor 格式无效: $str, 使用默认值"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            ColorPalette.textColorPrimary
        }
    }

    private fun validateLineSpaceOrDefault(value: Any?, index: Int): Float {
        if (value == null) {
            val msg = "[$index] globalLineSpaceScale 缺失，使用默认值 1.4"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return 1.4f
        }

        // Numbers keep their fraction as Float; a non-number falls back to 1.4, which lies inside
        // the range below.
        val space = when (value) {
            is Number -> value.toFloat()
            else -> 1.4f
        }

        val minSpace = 0.5f
        val maxSpace = 3.0f

        // Closed range, so 0.5 and 3.0 are accepted; 3.5 or 0.4 become 1.4.
        return if (space in minSpace..maxSpace) {
            val msg = "[$index] globalLineSpaceScale: $space"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            space
        } else {
            val msg = "[$index] globalLineSpaceScale 超出范围: $space, 使用默认值 1.4"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            1.4f
        }
    }

    private fun validateTextSpaceOrDefault(value: Any?, index: Int): Float {
        if (value == null) {
            val msg = "[$index] globalTextSpaceScale 缺失，使用默认值 0.07"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return 0.07f
        }

        // A non-number falls back to 0.07, which passes the range check below.
        val space = when (value) {
            is Number -> value.toFloat()
            else -> 0.07f
        }

        val minSpace = 0.0f
        val maxSpace = 0.5f

        // Closed range, so 0.0 and 0.5 are accepted; a negative such as -0.1 becomes 0.07.
        return if (space in minSpace..maxSpace) {
            val msg = "[$index] globalTextSpaceScale: $space"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            space
        } else {
            val msg = "[$index] globalTextSpaceScale 超出范围: $space, 使用默认值 0.07"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            0.07f
        }
    }

    private fun validateGravityOrDefault(value: Any?, index: Int): Int {
        if (value == null) {
            val msg = "[$index] globalAlignGravity 缺失，使用默认值 Gravity.LEFT"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return Gravity.LEFT
        }

        val gravity = when (value) {
            is Number -> value.toInt()
            else -> Gravity.LEFT
        }

        // Android's constants give LEFT 3, CENTER_HORIZONTAL 1, CENTER 17 and RIGHT 5.
        val validGravities = setOf(Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.CENTER, Gravity.RIGHT)

        // All four standard values also lie in 0..127, so the first branch differs only in not
        // warning; any other value in 0..127, e.g. 48, is kept with a warning, while 128 or a
        // negative becomes Gravity.LEFT. The chosen value is logged again below in every case.
        val result = when {
            gravity in validGravities -> gravity
            gravity in 0..127 -> {
                val msg = "[$index] globalAlignGravity 使用非标准值: $gravity, 但仍然接受"
                PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
                gravity
            }
            else -> {
                val msg = "[$index] globalAlignGravity 超出合理范围: $gravity, 使用默认值 Gravity.LEFT"
                PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
                Gravity.LEFT
            }
        }

        val msg = "[$index] globalAlignGravity: $result"
        a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
        return result
    }

    private fun validateBgIdOrDefault(value: Any?, index: Int): String {
        if (value == null) {
            val msg = "[$index] bgId 缺失，使用默认值"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return "color_0"
        }

        val bgId = value.toString()

        // Exact, case-sensitive membership in VALID_BG_IDS; anything else, e.g. "COLOR_1", becomes
        // "color_0".
        return if (bgId in VALID_BG_IDS) {
            val msg = "[$index] bgId: $bgId"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            bgId
        } else {
            val msg = "[$index] bgId 未知: $bgId, 使用默认值"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            "color_0"
        }
    }

    private fun validateIntOrDefault(value: Any?, index: Int, fieldName: String): Int {
        if (value == null) {
            val msg = "[$index] $fieldName 缺失，使用默认值 0"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return 0
        }

        // No range check: any Number is truncated and kept, negatives included; a non-number such
        // as the string "12" gives 0.
        val num = when (value) {
            is Number -> value.toInt()
            else -> 0
        }

        val msg = "[$index] $fieldName: $num"
        a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
        return num
    }

    private fun validateStatusOrDefault(value: Any?, index: Int): Int {
        // 默认值 1 即 NORMAL，合法范围 0..2
        if (value == null) {
            val msg = "[$index] status 缺失，使用默认值 NORMAL"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            return 1
        }

        // A non-number yields 1, which then passes the range check; numbers outside 0..2, such as
        // 3 or -1, are replaced by 1.
        val status = when (value) {
            is Number -> value.toInt()
            else -> 1
        }

        val validStatus = 0..2

        return if (status in validStatus) {
            val msg = "[$index] status: $status"
            a_2.v(Thread.currentThread().getName(), ":", msg, TAG)
            status
        } else {
            val msg = "[$index] status 超出范围: $status, 使用默认值 NORMAL"
            PreferenceFactory.w(Thread.currentThread().getName(), ":", msg, TAG)
            1
        }
    }

    // 合法的背景ID列表
    private val VALID_BG_IDS = setOf(
        // 纯色背景
        "color_0", "color_1", "color_2", "color_4",
        "color_5", "color_6", "color_7", "color_8",
        // 黑蓝色系
        "color_black_blue_more", "color_black_blue_less",
        // 水彩风格
        "watercolor_green1", "watercolor_green2",
        "watercolor_blue1", "watercolor_blue2",
        "watercolor_orange1", "watercolor_orange2",
        "watercolor_purple1", "watercolor_purple2",
        // 格子本
        "grid_green1", "grid_blue1", "grid_brown1",
        "grid_pink1", "grid_orange1", "grid_purple1"
    )

    /**
     * 判断字符串是否包含HTML标签
     *
     * @param text 待检查的字符串
     * @return true表示包含HTML标签
     * 支持识别：
     * - 块级标签：<p>, <div>, <li>
     * - 内联标签：<span>, <img>
     * - 换行标签：<br>, <br/>
     * - 媒体标签：<audio>, <video>
     */
    private fun containsHtmlTags(text: String): Boolean {
        // 检查常见HTML标签
        return text.contains("<p>") ||
                text.contains("</p>") ||
                text.contains("<span>") ||
                text.contains("</span>") ||
                text.contains("<img") ||
                text.contains("</img>") ||
                text.contains("<video") ||
                text.contains("</video>") ||
                text.contains("<audio") ||
                text.contains("</audio>") ||
                text.contains("<li>") ||
                text.contains("</li>") ||
                text.contains("<div>") ||
                text.contains("</div>") ||
                text.contains("<br>") ||
                text.contains("<br/>")
    }
}
