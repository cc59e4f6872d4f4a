/*
 * Bundles many unrelated one-argument functions behind a single kind switch and keeps no state.
 * Many kinds only cast their argument and return Unit, true or null. Others format a byte as hex,
 * read RuleItem fields, cancel a Job, or publish loaded diaries to DiaryState as calendar markers.
 * Kinds 20 to 23 and 28 rewrite PDF CMap beginbfchar text so that Kangxi radicals map to their
 * NFKC forms, with kind 22 delegating each pair to kind 20.
 */
package app.dialog

import app.backup.DiaryLoadedEvent
import app.backup.DiaryState
import app.common2.DateTimeHelper
import app.notebook.filter.NotebookFilterData
import app.notebook.filter.RuleItem
import com.haibin.calendarview.Calendar
import com.lp.diary.time.lock.database.table.Diary
import java.text.Normalizer
import java.util.Date
import per.goweii.layer.dialog.DialogLayer
import kotlinx.coroutines.Job

class StatelessActionDispatcher(
    val kind: Int
) : (Any?) -> Any? {

    /**
     * owner is ignored; only kind is kept.
     */
    constructor(owner: Any?, kind: Int) : this(kind)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Cast-only kinds like this one have a single effect: a ClassCastException when p1 has
            // the wrong type.
            0, 1, 2, 3 -> {
                p1 as DialogLayer
                Unit
            }
            4 -> {
                p1 as Boolean
                Unit
            }
            6 -> (p1 as RuleItem).data is NotebookFilterData
            7 -> (p1 as RuleItem).name
            // These kinds, and any unlisted kind, format the Byte directly. Java's formatter
            // renders a negative Byte as unsigned 8 bits, so -1 gives ff, the same result as kind
            // 12's masked Int.
            8, 9, 18, 26 -> "%02x".format(p1 as Byte)
            10 -> {
                p1 as String
                Unit
            }
            11 -> {
                p1 as String
                Unit
            }
            12 -> "%02x".format((p1 as Byte).toInt() and 0xff)
            24 -> {
                p1 as List<*>
                Unit
            }
            25 -> (p1 as Job).cancel()
            27 -> "%02X".format((p1 as Byte).toInt() and 0xff)
            28 -> {
                // The lines must already be formatted entries. An empty list yields "0
                // beginbfchar", an empty line and "endbfchar".
                val hits = p1 as List<*>
                val entries = hits.joinToString(separator = "\n")
                "${hits.size} beginbfchar\n$entries\nendbfchar"
            }
            5 -> {
                val diaryList = p1 as List<Diary>
                DiaryState.savedLiveData.postValue(DiaryLoadedEvent(diaryList.size, System.currentTimeMillis()))
                // Calendar markers keyed by their string form
                val calendarMap = LinkedHashMap<String, Calendar>()
                for (diary in diaryList) {
                    // The marker date comes from suitShowTime, while its scheme text is
                    // createTime.
                    val dateInfo = DateTimeHelper.toDateInfo(Date(diary.suitShowTime))
                    val tag = diary.createTime.toString()
                    val calendar = Calendar().apply {
                        year = dateInfo.year
                        month = dateInfo.month
                        day = dateInfo.day
                        schemeColor = 0xFF000000L.toInt()
                        scheme = tag
                        addScheme(Calendar.Scheme())
                    }
                    // If two Calendars give the same toString, the later diary's marker replaces
                    // the earlier one but keeps the earlier one's position in the LinkedHashMap.
                    calendarMap[calendar.toString()] = calendar
                }
                DiaryState.diaryLiveData.postValue(calendarMap)
                Unit
            }
            13 -> {
                p1 as Float
                true
            }
            14 -> {
                p1 as Float
                Unit
            }
            15 -> {
                p1 as Boolean
                Unit
            }
            16 -> {
                p1 as Long
                true
            }
            17 -> {
                p1 as String?
                null
            }
            19 -> {
                p1 as String
                null
            }
            20 -> {
                val match = p1 as MatchResult
                // Group 1 already includes its angle brackets, because kind 22's pattern captures
                // them. Group 2 is bare hex and gets its brackets back after formatGroupedString.
                val source = match.groupValues[1]
                val target = app.util4.AppUtils.formatGroupedString(match.groupValues[2])
                "$source <$target>"
            }
            21 -> {
                val part = p1 as String
                // part is parsed as hex, so non-hex text throws NumberFormatException. Values
                // outside the block, such as 0041, are returned as the original text, keeping its
                // case and leading zeros.
                val codePoint = part.toInt(16)
                when (codePoint) {
                    // Kangxi radicals are replaced by the hex code units of their NFKC form
                    in 0x2F00..0x2FDF -> {
                        val normalized = Normalizer.normalize(codePoint.toChar().toString(), Normalizer.Form.NFKC)
                        normalized.map { "%04X".format(it.code) }.joinToString("")
                    }
                    else -> part
                }
            }
            22 -> {
                val match = p1 as MatchResult
                // Each pair inside the matched text is rewritten through kind 20, and text between
                // pairs is kept as is.
                val pairRegex = Regex("""(<[0-9A-Fa-f]+>)\s*<([0-9A-Fa-f]+)>""")
                val input = match.value
                pairRegex.replace(input) {
                    StatelessActionDispatcher(20).invoke(it) as String
                }
            }
            23 -> {
                val block = p1 as MatchResult
                val rangeRegex = Regex("""<([0-9A-Fa-f]+)>\s*<([0-9A-Fa-f]+)>\s*<([0-9A-Fa-f]{4})>""")
                // Group 1 is the declared range count, and group 2 is the body that is searched
                // for ranges.
                val ranges = rangeRegex.findAll(block.groupValues[2]).toList()
                // Ranges are expanded into single mappings only when one of them reaches the Kangxi radicals block
                if (ranges.size != block.groupValues[1].toInt() || ranges.none { range ->
                        val destination = range.groupValues[3].toInt(16)
                        // A range's destinations run from destination to destination + span. For
                        // example, <20> <2F> <2F00> has span 0x0F and covers 2F00..2F0F, which
                        // overlaps the block. A count that differs from the declared one also
                        // leaves the block as is.
                        val span = range.groupValues[2].toInt(16) - range.groupValues[1].toInt(16)
                        destination <= 0x2FDF && destination + span >= 0x2F00
                    }
                ) {
                    block.value
                } else {
                    val lines = ranges.flatMap { range ->
                        val start = range.groupValues[1].toInt(16)
                        val end = range.groupValues[2].toInt(16)
                        // Every range is expanded, not only the overlapping ones. Each source is
                        // lowercase hex padded to its start token's width: <20>..<22> with
                        // destination 2F00 maps 20, 21, 22 to 2F00, 2F01, 2F02 before
                        // formatGroupedString.
                        val destination = range.groupValues[3].toInt(16)
                        // Throws IllegalArgumentException for a reversed range or one wider than
                        // 65536 codes, which bounds the expansion.
                        require(end >= start && end - start <= 0xFFFF)
                        (start..end).map { code ->
                            val source = code.toString(16).padStart(range.groupValues[1].length, '0')
                            "<$source> <${app.util4.AppUtils.formatGroupedString("%04X".format(code + destination - start))}>"
                        }
                    }
                    "${lines.size} beginbfchar\n${lines.joinToString(separator = "\n")}\nendbfchar"
                }
            }
            else -> "%02x".format(p1 as Byte)
        }
    }
}
