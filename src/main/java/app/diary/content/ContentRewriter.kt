/*
 * Works as a one-argument callback whose behaviour is fixed by mode, with every mode sharing the
 * same replacements map. Mode 1 rewrites each attribute inside a matched tag by handing it to a
 * mode 2 instance over that map, and mode 2 swaps only the file name inside a src or poster value.
 * Mode 3 and the manifest mode fill the map and return Unit, so callers read the map afterwards.
 */
package app.diary.content

import app.common2.DateTimeHelper
import app.diary.sync.LocalFileHelper
import com.lp.diary.time.lock.database.table.Diary
import app.backup.thirdparty.ThirdPartyImporter
import java.util.Locale

/**
 * 按 mode 处理的映射回调：
 * 0=按名称替换，1=改写标签内属性，2=改写 src/poster 属性值，3=按天收集首张图片，其他=解析发布清单行。
 */
class ContentRewriter(
    private val replacements: LinkedHashMap<Any, Any>,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (mode) {
        // Returns the input unchanged when no replacement exists.
        0 -> replacements[value as String] as String? ?: value
        1 -> DiaryContentParser.ATTR_REGEX.replace((value as MatchResult).value) { attribute ->
            ContentRewriter(replacements, 2).invoke(attribute) as CharSequence
        }
        2 -> {
            val attribute = value as MatchResult
            val name = attribute.groupValues[1].lowercase(Locale.ROOT)
            // 替换 src/poster 时只替换属性值内部的文件名
            if (name in setOf("src", "poster")) {
                // Groups 2 to 4 are the double-quoted, single-quoted and unquoted alternatives of
                // ATTR_REGEX, and exactly one of them takes part in a match.
                val source = (2..4).firstNotNullOf { attribute.groups[it] }
                val old = source.value
                val newName = replacements[old] as String?
                if (newName == null) {
                    attribute.value
                } else {
                    // The offset is relative to the attribute text. For src="a.png" starting at
                    // 10, the value starts at 15, so characters 5 to 10 are replaced and the
                    // quotes and name stay intact.
                    val start = source.range.first - attribute.range.first
                    attribute.value.replaceRange(start, start + old.length, newName)
                }
            } else {
                attribute.value
            }
        }
        3 -> {
            val diary = value as Diary
            // 每天只记录第一张图片文件
            val day = DateTimeHelper.dayStartMillis(diary.suitShowTime)
            // The first diary processed for a day wins. A day whose diary has no media stays
            // absent, so a later diary that day can still fill it.
            if (!replacements.containsKey(day)) {
                LocalFileHelper.listMediaFiles(diary.uuid, diary.picNames)
                    .firstOrNull()
                    ?.let { replacements[day] = it }
            }
            Unit
        }
        else -> {
            val line = value as String
            check(line.isNotEmpty()) { "Invalid publication manifest" }
            val fields = line.split('\t')
            // A line needs three tab-separated fields: a non-empty key, a file name without / or
            // \, and a value matching SHA256_HEX_PATTERN.
            check(
                fields.size == 3 && fields[0].isNotEmpty()
                    && '/' !in fields[1] && '\\' !in fields[1]
                    && ThirdPartyImporter.SHA256_HEX_PATTERN.matches(fields[2])
            ) { "Invalid publication manifest" }
            @Suppress("UNCHECKED_CAST")
            val files = replacements.getOrPut(fields[0]) { LinkedHashMap<String, String>() } as MutableMap<String, String>
            // put returns the previous value, so a repeated file name under the same key throws
            // even when its hash is identical.
            check(files.put(fields[1], fields[2]) == null) { "Duplicate publication manifest file" }
            Unit
        }
    }
}
