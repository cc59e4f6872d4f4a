/*
 * Fills the year summary screen from a list of diary entries. SummaryDataLoader computes a year
 * summary and its statistics on Dispatchers.IO, and everything after that writes to
 * activity.binding, so bind must run in a coroutine whose context may touch views. Counts and the
 * favourite writing hour go through textSetter, weather and mood icons use each map's most
 * frequent key, photo lists load in a separate lifecycleScope coroutine, and click targets get 500
 * ms debounced listeners. It ends by possibly showing a notice dialog, which PrefsStore limits to
 * once per year.
 */
package com.lp.diary.time.lock.feature.summary

import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import app.common.util.CollectionUtils
import app.common.util.ColorResolver
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.dialog.DialogHelper
import app.text2.GradientColorParser
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.bumptech.glide.Glide
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog

class SummaryBinder(
    private val activity: SummaryActivity,
    private val textSetter: GradientColorParser,
    private val entries: List<Diary>,
) {

    suspend fun bind() {
        val dataDeferred = withContext(Dispatchers.IO) {
            SummaryDataLoader(activity, entries).load()
        }

        val (yearSummary, data) = dataDeferred
        val bindings = activity.binding

        bindings.textTen.text = yearSummary.year.toString()
        // The +1 counts the starting day, so a difference of 0 days is shown as 1.
        val daysUsed =
            DateTimeHelper.daysBetween(yearSummary.firstDiaryTime, System.currentTimeMillis()) + 1
        textSetter.setSummaryText(
            bindings.textSeven, listOf(
                ContentConfig(
                    f.k(2131951691),
                    false
                ),
                ContentConfig(daysUsed.toString(), true),
            ), f.k(2131954046), null
        )
        textSetter.setSummaryText(
            bindings.textFive, listOf(
                ContentConfig(
                    data.diaryTotalNormalNum.toString(), true
                )
            ), f.k(2131954060), null
        )
        textSetter.setSummaryText(
            bindings.textSix,
            listOf(ContentConfig(data.charLength.toString(), true)),
            f.k(2131954063),
            null
        )


        val summaryViews = SummaryViews(
            activity, listOf(
                bindings.recyclerOne, bindings.recyclerTwo, bindings.recyclerThree
            )
        )
        // The photo lists load in their own coroutine, so bind does not wait for them;
        // lifecycleScope cancels that work when the activity is destroyed.
        activity.lifecycleScope.launch {
            PhotoListLoader(activity, yearSummary.year, data, summaryViews)
        }

        activity.setWeatherSelected(activity.showWeather)
        // Both rows get the same toggle listener type, told apart by the last argument: 0 for the
        // footer, 1 for the header.
        AppUtils.setDebouncedClickListener(bindings.footerRow, 500L, SummaryToggleListener(activity, data, 0) as (Any?) -> Any?)
        AppUtils.setDebouncedClickListener(bindings.headerRow, 500L, SummaryToggleListener(activity, data, 1) as (Any?) -> Any?)

        // maxByOrNull keeps the first key with the highest count, so {sunny=3, rain=5} gives rain.
        // An empty map gives null, and because this is a plain let rather than ?.let the block
        // still runs and falls back to the first catalog item.
        data.weatherDataMap.entries.maxByOrNull { entry -> entry.value.toInt() }?.key.let { weatherKey ->
            if (weatherKey.isNullOrEmpty()) {
                val item = WeatherCatalog.createWeatherItems(null).first()
                Glide.with(activity).load(WeatherCatalog.resolveIcon(item.id)).into(bindings.iconNine)
            } else {
                // If no icon resolves for the key, nothing is loaded and iconNine keeps whatever
                // image it had.
                WeatherCatalog.resolveIcon(weatherKey)?.let { weatherUrl ->
                    CollectionUtils.loadImage(bindings.iconNine, weatherUrl, null)
                }
            }
        }

        // The mood key is chosen the same way as the weather key; on an empty map the first cached
        // mood is used instead.
        data.moodDataMap.entries.maxByOrNull { entry -> entry.value.toInt() }?.key.let { moodKey ->
            if (moodKey.isNullOrEmpty()) {
                val mood = MoodLoaderManager.getMoodsFromCache().firstOrNull()
                if (mood != null) {
                    CollectionUtils.loadImage(
                        bindings.iconFour, MoodLoaderManager.strokeFaceIconPath, null
                    )
                    Glide.with(activity).load(mood.getCoreAssetPath(true)).into(bindings.iconThree)
                } else {
                    // With no cached moods, both mood icons are cleared so no stale image remains.
                    Glide.with(activity).clear(bindings.iconThree)
                    bindings.iconFour.setImageDrawable(null)
                }
            } else {
                // If no bold icon path exists for the key, neither mood icon is changed.
                MoodLoaderManager.getBoldIconPath(moodKey)?.let { boldIconPath ->
                    CollectionUtils.loadImage(
                        bindings.iconFour, MoodLoaderManager.strokeFaceIconPath, null
                    )
                    CollectionUtils.loadImage(bindings.iconThree, boldIconPath, null)
                }
            }
        }

        activity.bindChartData(data, activity.showWeather)

        // The when picks a label and colour for the hour and yields whether the card uses the
        // highlighted style: true for 0..3 and for the else branch, false for 4..17.
        data.loveWriteHour?.let { loveHour ->
            when {
                loveHour in 0..3 -> {
                    textSetter.setSummaryText(
                        bindings.textTwo,
                        listOf(
                            ContentConfig(
                                loveHour.toString(), true
                            )
                        ),
                        f.k(2131954053),
                        ColorResolver.getColor(2131100809)
                    )
                    bindings.textThree.text = f.k(2131954054)
                    true
                }

                loveHour in 4..11 -> {
                    textSetter.setSummaryText(
                        bindings.textTwo,
                        listOf(
                            ContentConfig(
                                loveHour.toString(),
                                true
                            )
                        ),
                        f.k(2131954051),
                        ColorResolver.getColor(2131100809)
                    )
                    bindings.textThree.text = f.k(2131954055)
                    false
                }

                loveHour == 12 -> {
                    textSetter.setSummaryText(
                        bindings.textTwo,
                        listOf(ContentConfig(loveHour.toString(), true)),
                        f.k(2131954051),
                        ColorResolver.getColor(2131100809)
                    )
                    bindings.textThree.text = f.k(2131954052)
                    false
                }

                // Afternoon hours are shown on a 12-hour scale, so 15 is shown as 3.
                loveHour in 13..17 -> {
                    textSetter.setSummaryText(
                        bindings.textTwo,
                        listOf(
                            ContentConfig(
                                (loveHour - 12).toString(),
                                true
                            )
                        ),
                        f.k(2131954058),
                        ColorResolver.getColor(2131100809)
                    )
                    bindings.textThree.text = f.k(2131954059)
                    false
                }

                else -> {
                    textSetter.setSummaryText(
                        bindings.textTwo,
                        listOf(
                            ContentConfig(
                                (loveHour - 12).toString(),
                                true
                            )
                        ),
                        f.k(2131954056),
                        ColorResolver.getColor(2131100810)
                    )
                    bindings.textThree.text = f.k(2131954057)
                    true
                }
            }.let { isHighlighted ->
                if (isHighlighted) {
                    bindings.textOne.setTextColor(ColorResolver.getColor(2131100810))
                    bindings.textThree.setTextColor(ColorResolver.getColor(2131100810))
                    bindings.frameOne.setBackgroundResource(2131230881)
                    CollectionUtils.setImageResource(bindings.iconOne, 2131231315)
                    CollectionUtils.setImageResource(bindings.iconTwo, 2131231314)
                } else {
                    bindings.textOne.setTextColor(ColorResolver.getColor(2131100809))
                    bindings.textThree.setTextColor(ColorResolver.getColor(2131100809))
                    bindings.frameOne.setBackgroundResource(2131230880)
                    CollectionUtils.setImageResource(bindings.iconOne, 2131231313)
                    CollectionUtils.setImageResource(bindings.iconTwo, 2131231319)
                }
                // The explicit Unit keeps the whole chain non-null, so the elvis fallback below
                // runs only when loveWriteHour is null.
                Unit
            }
        } ?: run {
            textSetter.setSummaryText(
                bindings.textTwo,
                listOf(ContentConfig(" ", true)),
                f.k(2131954051),
                ColorResolver.getColor(2131100809)
            )
            bindings.textThree.text = f.k(2131954055)
            bindings.textOne.setTextColor(ColorResolver.getColor(2131100809))
            bindings.textThree.setTextColor(ColorResolver.getColor(2131100809))
            bindings.frameOne.setBackgroundResource(2131230880)
            CollectionUtils.setImageResource(bindings.iconOne, 2131231313)
            CollectionUtils.setImageResource(bindings.iconTwo, 2131231319)
        }

        val topTag = data.topTag
        // The tag name goes into plain text, and its count is the highlighted value in textEight.
        bindings.textNine.text = topTag.first
        textSetter.setSummaryText(
            bindings.textEight,
            listOf(ContentConfig(topTag.second.toString(), true)),
            f.k(2131954061),
            null
        )

        // A card gets its listener only when its diary and id exist; otherwise it keeps whatever
        // listener it had. The last argument tells the two cards apart.
        data.topPicNumDiary?.id?.let { entryId ->
            AppUtils.setDebouncedClickListener(bindings.cardOne, 500L, SummaryConfirmListener(activity, entryId.toInt(), 0) as (Any?) -> Any?)
        }
        data.topTextNumDiary?.id?.let { entryId ->
            AppUtils.setDebouncedClickListener(bindings.cardTwo, 500L, SummaryConfirmListener(activity, entryId.toInt(), 1) as (Any?) -> Any?)
        }
        AppUtils.setDebouncedClickListener(bindings.iconEight, 500L, SummaryActionListener(activity, 1) as (Any?) -> Any?)

        // With enough data for the year no notice is shown; otherwise it is shown once per year.
        if (!(yearSummary.currentYearDiaryList.size >= 5 && ((data.moodDataMap.isNotEmpty() && data.weatherDataMap.isNotEmpty() && !data.topTag.first.isNullOrEmpty()) || data.diaryList.size >= 20))) {
            // The notice shows, for example, with 6 entries this year, an empty mood map and 10
            // diaries. The 500 ms pause runs first and, being a suspend point, ends bind early if
            // the coroutine is cancelled.
            delay(500)
            val currentYear = yearSummary.year
            ColorResolver.refresh()
            // The year is stored before the dialog opens, so any later bind in the same year finds
            // a match and skips the notice.
            if (PrefsStore.getInt(0, "YEAR_SUMMARY_DATA_LESS_YEAR") != currentYear) {
                ColorResolver.refresh()
                PrefsStore.putInt2(currentYear, "YEAR_SUMMARY_DATA_LESS_YEAR")
                val message = f.k(2131954048)
                // The current theme comes from ThemeTransitionManager when it is a ThemeColors,
                // and from ThemeManager otherwise; the dialog colour is that theme's adjustColor
                // applied to its base colour.
                val themeColors = ThemeTransitionManager.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()
                val themeColors2 = ThemeTransitionManager.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()
                DialogHelper.showSimpleDialog(
                    activity,
                    message,
                    null,
                    null,
                    themeColors.adjustColor(themeColors2.getBaseColor()),
                    DialogActionHandler(3),
                    null
                )
            }
        }
    }
}
