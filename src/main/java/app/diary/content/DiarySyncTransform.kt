/*
 * A two-argument callback: mode 0 rebuilds notebookIds from tagNames, and other modes scan text
 * for the earliest delimiter, returning null when none occurs.
 */
package app.diary.content

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata

/**
 * mode 0：用去重后的标签生成元数据副本；
 * 其他：从给定位置查找最先出现的分隔符，返回其位置与长度。
 */
class DiarySyncTransform(
    private val tagNames: List<String>,
    private val mode: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(state: Any?, extra: Any?): Any? = if (mode == 0) {
        val old = state as DiarySyncMetadata
        (extra as Long)
        old.copy(notebookIds = tagNames.distinct())
    } else {
        val html = state as CharSequence
        val cursor = extra as Int
        tagNames.let { names ->
            if (names.size == 1) {
                val tag = names.single()
                html.indexOf(tag, cursor).takeIf { it >= 0 }?.let { it to tag }
            } else {
                // 负数起点视为 0；范围包含末尾位置。逐个位置查找第一个匹配的分隔符。
                (cursor.coerceAtLeast(0)..html.length).firstNotNullOfOrNull { pos ->
                names.firstOrNull { it.regionMatches(0, html, pos, it.length) }
                    ?.let { pos to it }
                }
            }
        }?.let { it.first to it.second.length }
    }
}
