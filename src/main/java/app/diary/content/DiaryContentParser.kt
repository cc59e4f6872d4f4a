/*
 * Extracts the file names a diary references and allocates file names that don't collide.
 * TAG_REGEX skips > inside quoted values, and ATTR_REGEX splits a tag into a name and one of three
 * value groups; ContentRewriter reuses both. makeUniqueName mutates the caller's set, so repeated
 * calls with one set keep yielding distinct names.
 */
package app.diary.content

import layout.PreferenceFactory
import org.json.JSONObject
import java.io.File
import java.util.Locale

/**
 * 日记 HTML 解析与唯一文件名生成
 */
object DiaryContentParser {

    // 匹配应用富文本内容中的 HTML 标签。
    val TAG_REGEX = Regex("<[A-Za-z](?:\"[^\"]*\"|'[^']*'|[^'\">])*>", RegexOption.DOT_MATCHES_ALL)

    // 在标签内匹配属性。
    val ATTR_REGEX = Regex("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))")

    /** 生成一个不在已用名称集合中的文件名并记入集合，冲突时递增序号。 */
    fun makeUniqueName(
        usedNames: MutableSet<String>,
        stem: String,
        extension: String,
        reserveVideoThumb: Boolean
    ): String {
        var index = 0
        // Each rejected attempt increments index and builds a new base from index, stem and "_".
        while (true) {
            val base = com.tencent.mm.opensdk.modelbiz.a_2.i(index, stem, "_")
            val name = PreferenceFactory.joinFileName(base, extension)
            if (name !in usedNames) {
                // 需要预留视频封面时，若主名、其 _shot 名或带扩展名的版本已被占用，则递增。
                if (reserveVideoThumb && usedNames.any {
                        // With base clip, an existing clip, clip_shot or clip.jpg forces the next
                        // index.
                        it == base || it == "${base}_shot" || it.startsWith("$base.")
                    }) {
                    index++
                    continue
                }
                usedNames.add(name)
                // 预留视频缩略图名称。
                if (reserveVideoThumb) usedNames.add("${base}_shot")
                return name
            }
            index++
        }
    }

    // 收集 HTML 中引用的文件名、picNames 列出的文件名以及 Video_ 文件对应的缩略图名。
    fun readPicNames(diaryDir: File): Set<String> {
        // A missing file or malformed JSON throws here. property is itself a JSON string nested
        // inside the content.
        val content = JSONObject(File(diaryDir, "DiaryContent").readText(Charsets.UTF_8))
        val property = JSONObject(content.getString("property"))
        val html = content.getString("content")

        // Collects the unquoted src and poster values from every tag.
        val tags = TAG_REGEX.findAll(html).flatMap { tag ->
            ATTR_REGEX.findAll(tag.value)
                .filter { it.groupValues[1].lowercase(Locale.ROOT) in setOf("src", "poster") }
                .mapNotNull { attribute -> (2..4).firstNotNullOfOrNull { attribute.groups[it]?.value } }
        }.toList()

        // A missing picNames gives "", which splits to one empty entry and is then dropped by the
        // filter. Only single path components other than . and .. are kept.
        return (tags + property.optString("picNames", "").split(','))
            .filter { it.isNotEmpty() && '/' !in it && '\\' !in it && it != "." && it != ".." }
            .toMutableSet()
            .also { names ->
                val thumbs = names
                    .filter { it.startsWith("Video_") && !it.endsWith("_shot") }
                    .map { it.substringBeforeLast('.', it) + "_shot" }
                // Video_1.mp4 adds Video_1_shot, and a name without a dot keeps its whole text
                // before _shot.
                names.addAll(thumbs)
            }
    }
}
