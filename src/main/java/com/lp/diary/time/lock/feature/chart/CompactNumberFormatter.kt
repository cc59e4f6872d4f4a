/*
 * Turns a whole number into a short, locale-specific label such as "1.2M", "3.5万" or "12 tys.".
 * The language of the given locale picks a Rule, and Portuguese also uses the country, with
 * countryCode as a fallback. A value below the smallest unit is returned as plain digits, grouped
 * only when the rule has a grouping separator. Otherwise the value is divided by the largest unit
 * it reaches and rounded to one decimal with integer arithmetic. When the rule allows it, the
 * result then moves up to the next unit once the rounded figure reaches that unit's size.
 */
package com.lp.diary.time.lock.feature.chart

import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 紧凑格式化（日语：≥10,000 用“万/億”；≥1,000 用千分位）
 * - 长整型入参，输出纯文本
 * - 按语言选择单位与分隔规则，未匹配的语言使用 DEFAULT
 * - 单位跨档位进位（如 999,950→1M）
 */
object CompactNumberFormatter {

    /**
     * Rules check only the language, so a tag such as "zh-TW" uses the same rule as "zh-CN".
     * Negative values are below every unit, so they always come back as their plain digits.
     */
    fun formatCompact(value: Long, locale: Locale, countryCode: String): String {
        // The country code is filled in only when the locale has none. It is used to look up
        // separator symbols, which only the "de" and "es" rules read.
        val effectiveLocale = if (locale.country.isEmpty() && countryCode.isNotEmpty()) {
            Locale.forLanguageTag("${locale.language}-$countryCode")
        } else {
            locale
        }
        // A "de" locale whose symbols use a right single quote for grouping gets a plain
        // apostrophe instead.
        val dfs = DecimalFormatSymbols.getInstance(effectiveLocale)

        // Every rule lists its units in ascending order, because the lookup and the promotion step
        // below depend on it.
        val rule = when (locale.language) {
            "de" -> Rule(
                units = listOf(
                    1_000_000L to "Mio.",
                    1_000_000_000L to "Mrd."
                ),
                decimal = dfs.decimalSeparator.toString(),
                space = " ",
                // 将右单引号替换为撇号作为分组符
                grouping = dfs.groupingSeparator.toString().replace('\u2019', '\''),
                promote = true
            )
            // 法语：k/M/Md 缩写，逗号小数点
            "fr" -> Rule(
                units = listOf(
                    1_000L to "k",
                    1_000_000L to "M",
                    1_000_000_000L to "Md"
                ),
                decimal = ",",
                space = " ",
                grouping = "",
                promote = true
            )

            // 西班牙：用 K / M 缩写
            "es" -> Rule(
                units = listOf(
                    1_000L to "K",          // 西语偏美式，不用万/亿
                    1_000_000L to "M"
                ),
                decimal = dfs.decimalSeparator.toString(),  // 西语常用逗号，但系统通常处理
                space = " ",                               // 缩写后加空格更常见
                grouping = "",                             // 千位可不分，也可用 "."，这里留空避免误导
                promote = true
            )

            // 印度：使用印地语单位（带天城文）
            "hi" -> Rule(
                units = listOf(
                    1_000L to "हज़ार",
                    100_000L to "लाख",    // Lakh  = 100_000
                    10_000_000L to "करोड़" // Crore = 10_000_000
                ),
                decimal = ".",
                space = " ",
                grouping = "",                             // 印度常用 1,23,456 的特殊分组；此处不处理
                promote = true
            )

            "ja" -> Rule(
                units = listOf(
                    10_000L to "万",
                    100_000_000L to "億"
                ),
                decimal = ".",
                space = "",
                grouping = ",",
                promote = true
            )

            // 韩语（Korean）使用“천/만/억”计数单位
            "ko" -> Rule(
                units = listOf(
                    1_000L to "천",        // 千
                    10_000L to "만",       // 万（中国万）
                    100_000_000L to "억"   // 亿
                ),
                decimal = ".",            // 与小数点无关，这里仅作为显示小数分隔符
                space = "",               // 紧凑形态不加空格
                grouping = "",            // 韩语短数不强调千位分隔，保持紧凑
                promote = true
            )

            // 马来语（Malay, ms_*）通常使用英文缩写 K/J/B
            // J = Juta（百万），B = Bilion（十亿）
            "ms" -> Rule(
                units = listOf(
                    1_000L to "K",
                    1_000_000L to "J",        // Juta
                    1_000_000_000L to "B"     // Bilion
                ),
                decimal = ".",            // 常用小数点
                space = "",               // 紧凑形态无空格
                grouping = "",            // 不强调千位分隔
                promote = true
            )

            "zh" -> Rule(
                units = listOf(
                    1_000L to "K",  // 千，显示时直接写 K（千）
                    10_000L to "W"    // 万
                ),
                decimal = ".",            // 中文常用小数点
                space = "",               // 紧凑显示不加空格
                grouping = "",            // 不使用千位分隔，直接 K/W
                promote = false           // 中文不需要向上晋档
            )
            "pt" -> when(locale.country.ifEmpty{countryCode}.uppercase()) {
                "BR" -> Rule(
                    units = listOf(
                        1_000L to "mil",
                        1_000_000L to "mi",
                        1_000_000_000L to "bi"   // 十亿（巴西常见“bi”，不是 bn）
                    ),
                    decimal = ",",            // 巴西用逗号做小数点
                    space = " ",
                    grouping = "",
                    promote = true
                )
                "PT" -> Rule(
                    units = listOf(
                        1_000L to "mil",
                        1_000_000L to "M"     // 葡萄牙缩写直接用 M
                    ),
                    decimal = ",",
                    space = " ",
                    grouping = "",
                    promote = true
                )
                else -> DEFAULT_RULE
            }

            "ru" -> Rule(
                units = listOf(
                    1_000L to "тыс.",
                    1_000_000L to "млн",
                    1_000_000_000L to "млрд"
                ),
                decimal = ",",            // 俄語用逗號做小數點
                space = " ",
                grouping = "",
                promote = true
            )

            "pl" -> Rule(
                units = listOf(
                    1_000L to "tys.",
                    1_000_000L to "mln",
                    1_000_000_000L to "mld"
                ),
                decimal = ",",            // 波兰用逗号为小数点
                space = " ",
                grouping = "",
                promote = true
            )

            "cs", "sk" -> Rule(
                units = listOf(
                    1_000L to "tis.",
                    1_000_000L to "mil.",
                    1_000_000_000L to "mld."
                ),
                decimal = ",",            // 捷克语一律用逗号做小数点
                space = " ",
                grouping = "",
                promote = true
            )

            // 泰文（th）高数額縮寫用「พัน（千）/ หมื่น（萬）/ แสน（十萬）/ ล้าน（百萬）」
            // 小數用句點，單位前加空格
            "th" -> Rule(
                units = listOf(
                    1_000L to "พัน",          // ตัวย่อ "พัน" = 千
                    10_000L to "หมื่น",       // "หมื่น" = 萬 (10,000)
                    100_000L to "แสน",        // "แสน" = 十萬 (100,000)
                    1_000_000L to "ล้าน"      // "ล้าน" = 百萬 (1,000,000)
                ),
                decimal = ".",
                space = " ",
                grouping = "",
                promote = true
            )

            // 印尼语（id/in）缩写：rb（ribu 千）、jt（juta 百万）、M（miliar/bilyun 十亿）
            // 小数点用逗号，不做千位分组
            "id", "in" -> Rule(
                units = listOf(
                    1_000L to "rb",
                    1_000_000L to "jt",
                    1_000_000_000L to "M"
                ),
                decimal = ",",
                space = " ",
                grouping = "",
                promote = true
            )

            else -> DEFAULT_RULE
        }

        // 找到适用的最大单位（value >= 单位值）
        val idx = rule.units.indexOfLast { value >= it.first }
        // The value is smaller than the first unit, for example 9,999 with "ja", whose first unit
        // is 10,000. It is printed without a unit.
        if (idx < 0) {
            val s = value.toString()
            // With "ja" the value 9,999 becomes "9,999". Reversing the string lets chunked(3)
            // count groups from the rightmost digit.
            return if (value >= 1_000L && rule.grouping.isNotEmpty()) {
                // 按 3 位分组插入千分位（从右向左）
                s.reversed().chunked(3).joinToString(rule.grouping).reversed()
            } else s
        }

        // 用整数算术计算 base + 1 位小数
        fun divideRound(v: Long, unit: Long): Pair<Long, Long> {
            // A unit of zero or less would make the divisions below meaningless, so it throws
            // IllegalArgumentException.
            require(unit > 0)
            // The remainder is smaller than the unit, at most 1e9, so multiplying it by 10 stays
            // well inside the Long range.
            val scaled = Math.multiplyExact(v % unit, 10L)          // 十分位放大
            // Adding half the unit rounds half up. For 1,234,567 ÷ 1,000,000: (234,567×10 +
            // 500,000) / 1,000,000 = 2.
            val tenth = Math.addExact(scaled, unit / 2) / unit     // 四舍五入到 1 位小数
            // If the tenth rounds up to 10, the whole part gains 1. For 999,950 ÷ 1,000: (950×10 +
            // 500) / 1,000 = 10, so whole = 999 + 1 = 1000 and frac = 0.
            val whole = Math.addExact(v / unit, tenth / 10L)       // tenth==10 时进位
            val frac  = tenth % 10L
            return whole to frac
        }

        // i tracks which unit's label is printed. It can only move upward from the unit found
        // first.
        var i = idx
        var (base, frac) = divideRound(value, rule.units[i].first)

        // 跨档提升：比如 999,950 -> 1M
        if (rule.promote) {
            // Promotion repeats, so a value can climb more than one unit when each rounded result
            // reaches the next unit's size.
            while (i < rule.units.lastIndex) {
                val next = i + 1
                // Adjacent units divide exactly in every rule, for example 1,000 → 1,000,000 gives
                // a ratio of 1000, and "hi" 1,000 → 100,000 gives 100.
                val ratio = (rule.units[next].first / rule.units[i].first).toLong() // 相邻两档单位的倍数
                val crossed = base >= ratio
                // 999,950 first gives 1000K, which reaches the ratio of 1000, so it is recomputed
                // against 1,000,000 as 1.0 and printed as "1M". "zh" skips this step, so 9,999
                // stays "10K" and does not become "1W".
                if (crossed) {
                    // 重新按下一档计算（保持 1 位小数精度）
                    val rp = divideRound(value, rule.units[next].first)
                    // Rounding is done again from the original value, not from the already rounded
                    // base, so no rounding error piles up.
                    base = rp.first; frac = rp.second; i = next
                } else break
            }
        }

        // A zero tenth is left out, so the result reads "1K" rather than "1.0K".
        val mantissa = if (frac == 0L) "$base" else "$base${rule.decimal}$frac"
        return "$mantissa${rule.space}${rule.units[i].second}"
    }

    /**
     * Used for languages with no entry above and for Portuguese outside BR and PT.
     */
    private val DEFAULT_RULE = Rule(
        units = listOf(
            1_000L to "K",
            1_000_000L to "M",
            1_000_000_000L to "B"
        ),
        decimal = ".",
        space = "",
        grouping = "",
        promote = true
    )

}
