/*
 * Builds the fixed list of weather choices, each pairing an id with a localized label and an asset
 * image path, and looks entries up by id. The list is rebuilt on every call, so each lookup
 * creates fresh items and resolves labels through the app-wide context when none is passed.
 * resolveIcon takes a tag string, uses its first parsed id and maps it to an icon path.
 */
package weather

import android.content.Context
import app.common2.ValueProvider
import app.dispatch4.AppUtils
import com.lp.diary.time.lock.R

object WeatherCatalog {
    /**
     * Shared prefix for every icon; each entry's path is this prefix plus its own file name.
     */
    val assetBase = "file:///android_asset/weather/" + "simple/"

    /**
     * Adds twelve entries, and their order here is the order callers receive.
     */
    fun createWeatherItems(context: Context?): ArrayList<WeatherData> {
        return arrayListOf<WeatherData>().apply {
            add(
                element = WeatherData(
                    "qing",
                    getLocalizedString(context, R.string.weather_sunny),
                    "${assetBase}ic_weather_qing.png"
                )
            )
            add(
                element = WeatherData(
                    "duoyun",
                    getLocalizedString(context, R.string.weather_cloudy),
                    "${assetBase}ic_weather_duoyun.png"
                )
            )
            add(
                element = WeatherData(
                    "xiaoyu",
                    getLocalizedString(context, R.string.weather_light_rain),
                    "${assetBase}ic_weather_xiaoyu.png"
                )
            )
            add(
                element = WeatherData(
                    "dayu",
                    getLocalizedString(context, R.string.weather_heavy_rain),
                    "${assetBase}ic_weather_dayu.png"
                )
            )
            add(
                element = WeatherData(
                    "leiyu",
                    getLocalizedString(context, R.string.weather_thunderstorm),
                    "${assetBase}ic_weather_leiyu.png"
                )
            )
            add(
                element = WeatherData(
                    "xue",
                    getLocalizedString(context, R.string.weather_snow),
                    "${assetBase}ic_weather_xue.png"
                )
            )
            add(
                element = WeatherData(
                    "wu",
                    getLocalizedString(context, R.string.weather_fog),
                    "${assetBase}ic_weather_wu.png"
                )
            )
            add(
                element = WeatherData(
                    "dafeng",
                    getLocalizedString(context, R.string.weather_wind),
                    "${assetBase}ic_weather_dafeng.png"
                )
            )
            add(
                element = WeatherData(
                    "yin",
                    getLocalizedString(context, R.string.weather_overcast),
                    "${assetBase}ic_weather_yin.png"
                )
            )
            add(
                element = WeatherData(
                    "dalei",
                    getLocalizedString(context, R.string.weather_heavy_thunderstorm),
                    "${assetBase}ic_weather_dalei.png"
                )
            )
            add(
                element = WeatherData(
                    "shachen",
                    getLocalizedString(context, R.string.weather_dust),
                    "${assetBase}ic_weather_shachen.png"
                )
            )
            add(
                element = WeatherData(
                    "mai",
                    getLocalizedString(context, R.string.weather_haze),
                    "${assetBase}ic_weather_mai.png"
                )
            )
        }
    }

    /**
     * A null context falls back to AppUtils.context, so lookups without a context still get labels
     * from that context's resources.
     */
    fun getLocalizedString(context: Context?, stringResId: Int): String {
        return context?.getString(stringResId)
            ?: (AppUtils.context.resources.getString(stringResId))
    }

    /**
     * Unknown ids return the icon path of the first entry, qing, rather than null, while
     * getLabelFor returns null for the same case.
     */
    fun getIconPath(id: String): String {
        val items = createWeatherItems(null)
        val matched = items.find { it.id == id }
        return matched?.assetPath ?: "${assetBase}ic_weather_qing.png"
    }

    fun getLabelFor(id: String): String? {
        val items = createWeatherItems(null)
        return items.find { it.id == id }?.name
    }

    fun resolveIcon(ids: String): String? {
        // Only the first parsed id is used; an empty result makes the whole call return null.
        val idList = ValueProvider.parseTagIds(ids, false, null)
        val id = idList.getOrNull(0)
        return id?.let { WeatherCatalog.getIconPath(id = it) }
    }
}
