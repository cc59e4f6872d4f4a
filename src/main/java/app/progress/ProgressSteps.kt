/*
 * ProgressSteps keeps a completed fraction and a weight for each step index, and StringPairMap
 * round-trips an ordered string map through a JSON array of pairs.
 */
package app.progress

import org.json.JSONArray

class ProgressSteps {
    // 存储步骤：Int 为步骤下标，Pair<Float(已完成比例), Float(权重)>
    private val steps = mutableMapOf<Int, Pair<Float, Float>>()

    /**
     * 读取各大步骤的权重，并重置进度为全 0。
     */
    fun loadSteps(everyBigStepProgress: List<Float>) {
        steps.clear()
        everyBigStepProgress.forEachIndexed { index, weight ->
            steps[index] = 0f to weight  // 初始已完成=0，权重=传入值
        }
    }

    /**
     * 设置某一步骤的进度。
     * 若步骤不存在，则忽略。
     */
    fun setStepProgress(progress: Float, step: Int) {
        // Steps must come from loadSteps first; unknown indices are silently ignored.
        steps[step]?.let { (_, weight) ->
            steps[step] = progress to weight
        }
    }

    /**
     * 计算当前总进度：
     *   total = Σ (已完成比例 × 权重)
     * 注意：这里不做上限裁剪。
     */
    fun weightedProgress(): Float {
        var total = 0f
        steps.forEach { (_, state) ->
            val (progress, bigStepWeight) = state
            // Weights are not normalized. For weights [0.3, 0.7] with step 1 at 0.5, the total is
            // 0.35.
            total += progress * bigStepWeight
        }
        return total
    }
}

/**
 * 以 JSON 数组 `[[key, value], ...]` 形式读写的字符串映射。
 * 解析失败时保留已读取的部分。
 */
class StringPairMap(json: String) {
    val pairs = LinkedHashMap<String, String>()

    init {
        // Any exception stops reading, and the pairs read before it are kept. A repeated key takes
        // the later value but keeps its first position.
        runCatching {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val pair = array.getJSONArray(i)
                pairs[pair.getString(0)] = pair.getString(1)
            }
        }
    }

    /**
     * @return `[[key, value], ...]` 形式的 JSON 字符串；失败时返回空数组
     */
    fun toJsonString(): String = runCatching {
        JSONArray().apply {
            for (entry in pairs.entries) {
                put(JSONArray().put(entry.key).put(entry.value))
            }
        }.toString()
    }.getOrElse {
        // Falls back to "[]" if serialization throws.
        JSONArray().toString()
    }
}
