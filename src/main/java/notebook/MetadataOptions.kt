/*
 * Turns a bit mask into six show-or-hide choices for an entry's subtitle line. The same choices
 * feed both toJson, which reports each as a boolean, and format, which builds the line.
 */
package notebook

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Which metadata an entry's subtitle line shows, one bit per item; 0x3f shows them all.
 */
data class MetadataOptions(val flags: Int) {
	/**
	 * Each property tests its own bit from the companion, so flags 5 (DATE plus TIME) show only
	 * the date and the time.
	 */
	val showDate: Boolean get() = flags and DATE != 0
	val showWeekday: Boolean get() = flags and WEEKDAY != 0
	val showTime: Boolean get() = flags and TIME != 0
	val showTimeZone: Boolean get() = flags and TIME_ZONE != 0
	val showWeather: Boolean get() = flags and WEATHER != 0
	val showMood: Boolean get() = flags and MOOD != 0

	fun toJson(): JSONObject = JSONObject()
		.put("date", showDate)
		.put("weekday", showWeekday)
		.put("time", showTime)
		.put("timeZone", showTimeZone)
		.put("weather", showWeather)
		.put("mood", showMood)

	/** The subtitle line of [entry]: the chosen items joined by " · ", in the entry's time zone. */
	fun format(entry: NotebookEntry): String {
		// Without a stored zone id the device's default zone is used, and the zone name is then
		// left out of the line.
		val zone = entry.timeZoneID?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
		val date = Date(entry.date)
		// Each item gets a new formatter set to that zone, so the date and time are read in the
		// entry's own zone.
		fun fmt(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = zone }.format(date)
		val parts = ArrayList<String>()
		if (showDate) parts.add(fmt("yyyy-MM-dd"))
		if (showWeekday) parts.add(fmt("EEEE"))
		if (showTime) parts.add(fmt("HH:mm"))
		if (showTimeZone && entry.timeZoneID != null) parts.add(zone.id)
		// Weather and mood are added only when present and not blank, so a missing value leaves no
		// stray separator.
		if (showWeather) entry.weather?.takeIf { it.isNotBlank() }?.let(parts::add)
		if (showMood) entry.mood?.takeIf { it.isNotBlank() }?.let(parts::add)
		return parts.joinToString(" · ")
	}

	companion object {
		const val DATE = 1
		const val WEEKDAY = 2
		const val TIME = 4
		const val TIME_ZONE = 8
		const val WEATHER = 16
		const val MOOD = 32
	}
}
