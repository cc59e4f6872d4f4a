/*
 * Builds the text shown under a calendar day: a holiday name with its short form, or else, when
 * lunar search is on, a solar term or a lunar month or day name. getHolidayLabel checks an LRU
 * cache keyed by date and flag, then asks the HolidayRuleTable for holiday ids in the current
 * region, renames some ids per region with mapHolidayKey, and turns keys into strings through
 * getLocalizedText and its own cache. updateLocale loads the table on its first call and
 * recomputes the region and language key on every call. When that key changes, it clears both
 * caches and bumps localeVersion.
 */
package com.lp.diary.time.lock.feature.calendar

import android.content.Context

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat

import app.dispatch4.AppUtils

import com.haibin.calendarview.Calendar

import com.lp.diary.time.lock.R

internal object HolidayCalendarUtils {
    /**
     * Because access order is on, get() also moves an entry to the end, so reads count as use for
     * eviction: an access-ordered LRU with initial capacity 256, holding at most 512 labels.
     */
    class HolidayCache : LinkedHashMap<String, SchemeLabel>(256, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SchemeLabel>?): Boolean = size > 512
    }

    /**
     * Labels for each date and lunar-flag pair, including empty ones. They depend on regionCode
     * and on the language, so updateLocale clears this cache when either changes.
     */
    private val holidayCache = HolidayCache()
    /**
     * Maps a text key to its resolved string, with "" for keys that have no resource. It has no
     * size bound and grows with each distinct key requested until updateLocale clears it.
     */
    private val textCache = LinkedHashMap<String, String>()
    /**
     * Stays null until updateLocale runs. It also stays null if the asset can't be opened or
     * parsed, and then every label is empty.
     */
    var holidayData: HolidayRuleTable? = null
        private set
    /**
     * Set before loading is attempted, so the asset is read at most once even when the load fails.
     */
    private var loaded = false
    /**
     * Normalized country of the system's primary locale. The table lookup and mapHolidayKey both
     * read it.
     */
    var regionCode = ""
        private set
    /**
     * Built as region, a colon, then the language tags. Because it always contains the colon it
     * can't equal the initial "", so the first updateLocale call always reports a change.
     */
    var localeKey = ""
        private set
    @JvmField
    var localeVersion = 0

    @JvmStatic
    fun getHolidayLabel(day: Calendar, useLunarSearch: Boolean): SchemeLabel {
        // A key looks like "2024-2-10:true". The flag is part of the key because the same date
        // gives a different label with lunar search off.
        val key = "${day.year}-${day.month}-${day.day}:$useLunarSearch"
        // Because the cache is access-ordered, a hit also marks the entry as recently used.
        holidayCache[key]?.let { return it }
        val data = holidayData
        val result =
            if (data == null) {
                SchemeLabel()
            } else if (day.year !in 1900..2099) {
                SchemeLabel()
            } else {
                // Only the first holiday id for the date is used, and any further ids are ignored.
                // The id is renamed for the region, then its full text and its "_short" text are
                // looked up.
                data
                    .getHolidayIds(day.year, day.month, day.day, regionCode)
                    .firstOrNull()
                    ?.mapHolidayKey()
                    ?.let { holiday ->
                        SchemeLabel(getLocalizedText(holiday), getLocalizedText("${holiday}_short"))
                    }
                    ?: if (!useLunarSearch) {
                        SchemeLabel()
                    } else {
                        // The same epoch day drives both the solar-term search and the lunar date
                        // lookup.
                        val dayEpoch = HolidayRuleTable.toEpochDay(day.year, day.month, day.day)
                        val solarTerms = data.solarTerms
                        // Solar term starting exactly on this day, or -1
                        val termRow = HolidayRuleTable.findRowIndex(solarTerms, dayEpoch)
                        // The row found by findRowIndex counts only if its first column equals
                        // this day. A term that began earlier therefore leaves later days to the
                        // lunar branch. The second column is the term number used in "term_N".
                        val solarTermId =
                            if (termRow >= 0 && solarTerms[termRow][0] == dayEpoch) solarTerms[termRow][1] else -1
                        if (solarTermId >= 0) {
                            // A solar term takes priority over the lunar date and supplies only
                            // the main text.
                            SchemeLabel(getLocalizedText("term_$solarTermId"))
                        } else {
                            val lunarDate = data.getLunarDate(dayEpoch)
                            // A date that the table can't convert to a lunar date gets an empty
                            // label.
                            if (lunarDate == null) {
                                SchemeLabel()
                            } else {
                                val lunarText =
                                    if (lunarDate.day == 1) {
                                        getLocalizedText("month_${lunarDate.month}")
                                            .let { if (lunarDate.isLeap) String.format(getLocalizedText("leap_month"), it) else it }
                                    } else {
                                        getLocalizedText("day_${lunarDate.day}")
                                    }
                                SchemeLabel(lunarText)
                            }
                        }
                    }
            }
        // Every result is stored, empty ones included, so a miss isn't recomputed. The put may
        // evict the least recently used entry.
        holidayCache.put(key, result)
        return result
    }

    /**
     * Public entry point to the region renaming for callers outside this object.
     */
    fun mapHolidayKey(key: String): String = key.mapHolidayKey()

    /**
     * Both this extension and the public function compile to mapHolidayKey(String) on the JVM, so
     * this one needs a different JVM name.
     */
    @JvmName("mapHolidayKeyOf")
    private fun String.mapHolidayKey(): String =
        when {
            // In HK and MO the spring festival id becomes "lunar_new_year", and in MO Christmas
            // Eve uses its own key. All other regions and ids pass through unchanged.
            this == "spring_festival" && regionCode in setOf("HK", "MO") -> "lunar_new_year"
            this == "christmas_eve" && regionCode == "MO" -> "christmas_eve_mo"
            else -> this
        }

    /**
     * Strings come from AppUtils.context, not from the context given to updateLocale, so they
     * follow that context's configuration when first requested. The cache keeps them until
     * updateLocale clears it.
     */
    fun getLocalizedText(key: String): String {
        textCache[key]?.let { return it }
        return key
            .let { remember ->
                val resId =
                    when (remember) {
                        "month_1" -> R.string.calendar_month_1
                        "month_2" -> R.string.calendar_month_2
                        "month_3" -> R.string.calendar_month_3
                        "month_4" -> R.string.calendar_month_4
                        "month_5" -> R.string.calendar_month_5
                        "month_6" -> R.string.calendar_month_6
                        "month_7" -> R.string.calendar_month_7
                        "month_8" -> R.string.calendar_month_8
                        "month_9" -> R.string.calendar_month_9
                        "month_10" -> R.string.calendar_month_10
                        "month_11" -> R.string.calendar_month_11
                        "month_12" -> R.string.calendar_month_12
                        "day_1" -> R.string.calendar_day_1
                        "day_2" -> R.string.calendar_day_2
                        "day_3" -> R.string.calendar_day_3
                        "day_4" -> R.string.calendar_day_4
                        "day_5" -> R.string.calendar_day_5
                        "day_6" -> R.string.calendar_day_6
                        "day_7" -> R.string.calendar_day_7
                        "day_8" -> R.string.calendar_day_8
                        "day_9" -> R.string.calendar_day_9
                        "day_10" -> R.string.calendar_day_10
                        "day_11" -> R.string.calendar_day_11
                        "day_12" -> R.string.calendar_day_12
                        "day_13" -> R.string.calendar_day_13
                        "day_14" -> R.string.calendar_day_14
                        "day_15" -> R.string.calendar_day_15
                        "day_16" -> R.string.calendar_day_16
                        "day_17" -> R.string.calendar_day_17
                        "day_18" -> R.string.calendar_day_18
                        "day_19" -> R.string.calendar_day_19
                        "day_20" -> R.string.calendar_day_20
                        "day_21" -> R.string.calendar_day_21
                        "day_22" -> R.string.calendar_day_22
                        "day_23" -> R.string.calendar_day_23
                        "day_24" -> R.string.calendar_day_24
                        "day_25" -> R.string.calendar_day_25
                        "day_26" -> R.string.calendar_day_26
                        "day_27" -> R.string.calendar_day_27
                        "day_28" -> R.string.calendar_day_28
                        "day_29" -> R.string.calendar_day_29
                        "day_30" -> R.string.calendar_day_30
                        "leap_month" -> R.string.calendar_leap_month
                        "lunar_new_year" -> R.string.calendar_lunar_new_year
                        "lunar_new_year_short" -> R.string.calendar_lunar_new_year_short
                        "spring_festival" -> R.string.calendar_spring_festival
                        "spring_festival_short" -> R.string.calendar_spring_festival_short
                        "new_year" -> R.string.calendar_new_year
                        "new_year_short" -> R.string.calendar_new_year_short
                        "new_year_eve" -> R.string.calendar_new_year_eve
                        "new_year_eve_short" -> R.string.calendar_new_year_eve_short
                        "party" -> R.string.calendar_party
                        "party_short" -> R.string.calendar_party_short
                        "lantern" -> R.string.calendar_lantern
                        "lantern_short" -> R.string.calendar_lantern_short
                        "christmas" -> R.string.calendar_christmas
                        "christmas_short" -> R.string.calendar_christmas_short
                        "christmas_eve" -> R.string.calendar_christmas_eve
                        "christmas_eve_mo" -> R.string.calendar_christmas_eve_mo
                        "christmas_eve_mo_short" -> R.string.calendar_christmas_eve_mo_short
                        "christmas_eve_short" -> R.string.calendar_christmas_eve_short
                        "winter_solstice" -> R.string.calendar_winter_solstice
                        "winter_solstice_short" -> R.string.calendar_winter_solstice_short
                        "qingming" -> R.string.calendar_qingming
                        "qingming_short" -> R.string.calendar_qingming_short
                        "qixi" -> R.string.calendar_qixi
                        "qixi_short" -> R.string.calendar_qixi_short
                        "mid_autumn" -> R.string.calendar_mid_autumn
                        "mid_autumn_short" -> R.string.calendar_mid_autumn_short
                        "mid_autumn_next" -> R.string.calendar_mid_autumn_next
                        "mid_autumn_next_short" -> R.string.calendar_mid_autumn_next_short
                        "ghost" -> R.string.calendar_ghost
                        "ghost_short" -> R.string.calendar_ghost_short
                        "dragon_boat" -> R.string.calendar_dragon_boat
                        "dragon_boat_short" -> R.string.calendar_dragon_boat_short
                        "double_ninth" -> R.string.calendar_double_ninth
                        "double_ninth_short" -> R.string.calendar_double_ninth_short
                        "women" -> R.string.calendar_women
                        "women_short" -> R.string.calendar_women_short
                        "army" -> R.string.calendar_army
                        "army_short" -> R.string.calendar_army_short
                        "labour" -> R.string.calendar_labour
                        "labour_short" -> R.string.calendar_labour_short
                        "halloween" -> R.string.calendar_halloween
                        "halloween_short" -> R.string.calendar_halloween_short
                        "national" -> R.string.calendar_national
                        "national_short" -> R.string.calendar_national_short
                        "national_next" -> R.string.calendar_national_next
                        "national_next_short" -> R.string.calendar_national_next_short
                        "mother" -> R.string.calendar_mother
                        "mother_short" -> R.string.calendar_mother_short
                        "father" -> R.string.calendar_father
                        "father_short" -> R.string.calendar_father_short
                        "teacher_cn" -> R.string.calendar_teacher_cn
                        "teacher_cn_short" -> R.string.calendar_teacher_cn_short
                        "teacher_hk" -> R.string.calendar_teacher_hk
                        "teacher_hk_short" -> R.string.calendar_teacher_hk_short
                        "teacher_mo" -> R.string.calendar_teacher_mo
                        "teacher_mo_short" -> R.string.calendar_teacher_mo_short
                        "children" -> R.string.calendar_children
                        "children_short" -> R.string.calendar_children_short
                        "children_hk" -> R.string.calendar_children_hk
                        "children_hk_short" -> R.string.calendar_children_hk_short
                        "youth" -> R.string.calendar_youth
                        "youth_short" -> R.string.calendar_youth_short
                        "arbor" -> R.string.calendar_arbor
                        "arbor_short" -> R.string.calendar_arbor_short
                        "establishment_hk" -> R.string.calendar_establishment_hk
                        "establishment_hk_short" -> R.string.calendar_establishment_hk_short
                        "establishment_mo" -> R.string.calendar_establishment_mo
                        "establishment_mo_short" -> R.string.calendar_establishment_mo_short
                        "term_0" -> R.string.calendar_term_0
                        "term_1" -> R.string.calendar_term_1
                        "term_2" -> R.string.calendar_term_2
                        "term_3" -> R.string.calendar_term_3
                        "term_4" -> R.string.calendar_term_4
                        "term_5" -> R.string.calendar_term_5
                        "term_6" -> R.string.calendar_term_6
                        "term_7" -> R.string.calendar_term_7
                        "term_8" -> R.string.calendar_term_8
                        "term_9" -> R.string.calendar_term_9
                        "term_10" -> R.string.calendar_term_10
                        "term_11" -> R.string.calendar_term_11
                        "term_12" -> R.string.calendar_term_12
                        "term_13" -> R.string.calendar_term_13
                        "term_14" -> R.string.calendar_term_14
                        "term_15" -> R.string.calendar_term_15
                        "term_16" -> R.string.calendar_term_16
                        "term_17" -> R.string.calendar_term_17
                        "term_18" -> R.string.calendar_term_18
                        "term_19" -> R.string.calendar_term_19
                        "term_20" -> R.string.calendar_term_20
                        "term_21" -> R.string.calendar_term_21
                        "term_22" -> R.string.calendar_term_22
                        "term_23" -> R.string.calendar_term_23
                        else -> null
                    }
                // A key with no mapping, such as "day_31" or "term_24", yields "". That "" is
                // cached like any other value.
                resId?.let { AppUtils.context.getString(it) } ?: ""
            }.also { value ->
                textCache[key] = value
            }
    }

    /**
     * Returns true only when the region or the language tags changed since the last call. In that
     * case cached labels and texts have been dropped and localeVersion has moved on.
     */
    fun updateLocale(context: Context): Boolean {
        if (!loaded) {
            loaded = true
            holidayData =
                runCatching {
                    // Any failure to open, read or parse the asset is swallowed by runCatching and
                    // leaves the table null. `use` closes the reader either way.
                    context.assets.open("holiday_calendar.json").bufferedReader().use { reader ->
                        HolidayRuleTable(reader.readText())
                    }
                }.getOrNull()
        }
        // The region comes from the system configuration, while the language tags below come from
        // the given context. A change in either one counts as a locale change. An empty locale
        // list gives a null first entry, and "" is normalized instead.
        val localeList = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        val region = HolidayRuleTable.normalizeRegion(localeList[0]?.country.orEmpty())
        // For example, if normalizeRegion returns "CN" and the context's languages are zh-CN then
        // en-US, the key is "CN:zh-CN,en-US".
        val nextLocaleKey =
            region +
                ":" +
                context.resources.configuration.locales
                    .toLanguageTags()
        // If nothing changed, both caches are kept and the version stays the same.
        if (nextLocaleKey == localeKey) {
            return false
        }
        localeKey = nextLocaleKey
        localeVersion += 1
        regionCode = region
        // Both caches are cleared because cached labels depend on regionCode and cached texts
        // depend on the language.
        holidayCache.clear()
        textCache.clear()
        return true
    }
}
