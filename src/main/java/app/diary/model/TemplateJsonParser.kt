/*
 * Parses a TemplateJson string in two stages. A plain Moshi adapter goes first, and its result is
 * kept only if isValidTemplate accepts it. When Moshi throws or yields an invalid object,
 * TemplateJsonFallbackParser.parseFallback is tried. Empty input and total failure both return
 * null, and each outcome is logged with the current thread name.
 */
package app.diary.model

import com.lp.diary.time.lock.database.table.TemplateJson
import com.lp.diary.time.lock.database.table.TemplateJsonFallbackParser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object TemplateJsonParser {
    /**
     * 解析TemplateJson（支持混淆场景）
     * 功能：尝试标准Moshi解析并验证 → 失败切换兜底解析
     */
    fun parseTemplateJson(jsonString: String): TemplateJson? {
        // Empty input returns null before either parser runs, but whitespace-only input goes on.
        if (jsonString.isEmpty()) return null

        return try {
            // 1. 尝试标准Moshi解析
            try {
                // A new Moshi instance and adapter are built on every call. Any exception here is
                // caught just below, so the fallback still runs.
                val moshi = Moshi.Builder().build()
                val adapter: JsonAdapter<TemplateJson> = moshi.adapter(TemplateJson::class.java)
                val standardResult = adapter.fromJson(jsonString)

                // 验证标准解析结果
                if (isValidTemplate(standardResult)) {
                    android.util.Log.i("TemplateJson",
                        "${Thread.currentThread().name}:✅ 标准解析成功")
                    return standardResult
                }

                android.util.Log.w("TemplateJson",
                    "${Thread.currentThread().name}:标准解析返回了无效对象（关键字段为null）" +
                            "，尝试兜底解析")
            } catch (e: Exception) {
                val msg = "标准解析异常，尝试兜底解析: ${e.message}"
                android.util.Log.w("TemplateJson",
                    "${Thread.currentThread().name}:$msg")
            }

            // 2. 切换兜底解析
            val fallbackResult = TemplateJsonFallbackParser.parseFallback(jsonString)

            if (fallbackResult != null) {
                android.util.Log.i("TemplateJson",
                    "${Thread.currentThread().name}:✅ 兜底解析成功，已从混淆格式恢复数据")
                fallbackResult
            } else {
                android.util.Log.e("TemplateJson",
                    "${Thread.currentThread().name}:❌ 所有解析方式均失败 localizedMessage:null")
                null
            }

        } catch (e: Exception) {
            // Reached only if the fallback parser itself throws, because Moshi failures are
            // handled by the inner catch.
            val msg = "解析TemplateJson异常: ${e.message}"
            android.util.Log.e("TemplateJson",
                "${Thread.currentThread().name}:$msg localizedMessage:${e.localizedMessage}")
            null
        }
    }

    /**
     * 验证TemplateJson是否有效
     * @param template 待验证的TemplateJson对象
     * @return true有效，false无效
     */
    fun isValidTemplate(template: TemplateJson?): Boolean {
        if (template == null) return false

        return try {
            // 检查关键字段是否有效
            val contentLength = template.richContent.length
            val diaryUuid = template.diary.uuid

            // The length of a String is never negative, so validity rests on diary.uuid being
            // non-empty. For example, a uuid of "" makes the template invalid.
            val isValid = contentLength >= 0 && diaryUuid.length > 0

            if (!isValid) {
                val msg = "检测到无效的TemplateJson: richContent长度=$contentLength, diary.uuid=$diaryUuid"
                android.util.Log.w("TemplateJson", "${Thread.currentThread().name}:$msg")
            }

            isValid
        } catch (e: NullPointerException) {
            // 访问null字段导致异常，视为无效对象
            val msg = "检测到无效的TemplateJson（字段为null）: ${e.message}"
            android.util.Log.w("TemplateJson", "${Thread.currentThread().name}:$msg")
            false
        } catch (e: Exception) {
            // Any other exception also yields false instead of propagating.
            val msg = "验证TemplateJson时出错: ${e.message}"
            android.util.Log.w("TemplateJson", "${Thread.currentThread().name}:$msg")
            false
        }
    }
}
