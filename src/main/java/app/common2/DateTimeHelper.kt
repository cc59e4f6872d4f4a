/*
 * Calendar and date-range helpers, weekday and month label lookups, duration splitting and picker
 * diagnostics live in the companion object, and most calendar math there starts from
 * createWeekCalendar so week boundaries follow AppState.firstDayOfWeek. Each instance's kind picks
 * which branch getFlagValue reads; the companion's preset instances cover kinds 18 through 25.
 * Instances also handle account refresh, media data sources and predicate tests. Range helpers
 * return Pair(start, end), with the start built from 00:00 and the end from 23:59 plus the 59 and
 * 999 second and millisecond values handed to a_2.d.
 */
package app.common2

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.S3_2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.n3_2
import com.lp.diff.common.data.ProfileInfo
import com.tencent.mm.opensdk.modelbiz.a_2
import app.common.util.AppContextProvider
import datetime.Counter
import dev.mediapicker.kit.PickerDiagnostic
import app.dialog.CancelListener
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import app.data.query.ObjectPredicate
import app.display.AppState
import state.ValueHolder
import china.user.UserPlan
import video.MediaSourceInitializer

class DateTimeHelper(@JvmField val kind: Int) : ObjectPredicate,
	MediaSourceInitializer, CancelListener, FlagValueSource {

	/**
	 * owner and extra are not stored; only kind is kept.
	 */
	constructor(owner: Any?, kind: Int, extra: Any?) : this(kind)

	constructor() : this(6) {
		ValueHolder(null, false)
	}

	companion object {
		/**
		 * Each preset's kind selects its branch in getFlagValue; kind 25 and every other kind not
		 * listed there take the else branch.
		 */
		@JvmField
		val BOOLEAN_FLAG_18 = DateTimeHelper(18)

		@JvmField
		val STRING_FLAG_19 = DateTimeHelper(19)

		@JvmField
		val LONG_FLAG_20 = DateTimeHelper(20)

		@JvmField
		val LONG_FLAG_21 = DateTimeHelper(21)

		@JvmField
		val INT_FLAG_22 = DateTimeHelper(22)

		@JvmField
		val BOOLEAN_FLAG_23 = DateTimeHelper(23)

		@JvmField
		val INT_FLAG_24 = DateTimeHelper(24)

		@JvmField
		val BOOLEAN_FLAG_25 = DateTimeHelper(25)

		private const val DAY_IN_MILLISECONDS = 86400000L

		/**
		 * Month 0 is January, so the calendar sits at January 1, 00:00 of the given year before
		 * a_2.d produces the result.
		 */
		@JvmStatic
		fun startOfYear(year: Int): Long {
			val calendar = createWeekCalendar().apply {
				set(Calendar.YEAR, year)
				set(Calendar.MONTH, 0)
				set(Calendar.DAY_OF_MONTH, 1)
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
			}
			return a_2.d(calendar, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
		}

		@JvmStatic
		fun endOfYear(year: Int): Long {
			// Month 11 is December, so this pins December 31 at 23:59.
			val calendar = createWeekCalendar().apply {
				set(Calendar.YEAR, year)
				set(Calendar.MONTH, 11)
				set(Calendar.DAY_OF_MONTH, 31)
				set(Calendar.HOUR_OF_DAY, 23)
				set(Calendar.MINUTE, 59)
			}
			return a_2.d(calendar, Calendar.SECOND, 59, Calendar.MILLISECOND, 999)
		}

		@JvmStatic
		fun truncateToDay(timestamp: Long): Long {
			// Truncate to 00:00:00
			return a_2.d(createWeekCalendar().apply {
				timeInMillis = timestamp
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
			}, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
		}

		/**
		 * Because the calendar's own firstDayOfWeek matches AppState.firstDayOfWeek, setting
		 * DAY_OF_WEEK stays inside the current week. With Monday first, a Wednesday input gives
		 * that week's Monday 00:00 as start and its Sunday 23:59 as end.
		 */
		@JvmStatic
		fun getWeekRange(timeMillis: Long): Pair<Long, Long> {
			return createWeekCalendar().run {
				time = Date(timeMillis)
				add(Calendar.WEEK_OF_MONTH, 0)
				set(Calendar.DAY_OF_WEEK, AppState.firstDayOfWeek)
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
				val start = a_2.d(this, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
				
				// The last day of the week is the day before the configured first day
				val lastDayOfWeek = when (AppState.firstDayOfWeek) {
					// Each configured first day maps to the day before it; any unexpected value
					// falls back to Sunday.
					Calendar.MONDAY -> Calendar.SUNDAY
					Calendar.TUESDAY -> Calendar.MONDAY
					Calendar.WEDNESDAY -> Calendar.TUESDAY
					Calendar.THURSDAY -> Calendar.WEDNESDAY
					Calendar.FRIDAY -> Calendar.THURSDAY
					Calendar.SATURDAY -> Calendar.FRIDAY
					Calendar.SUNDAY -> Calendar.SATURDAY
					else -> Calendar.SUNDAY // Default is Sunday
				}
				
				set(Calendar.DAY_OF_WEEK, lastDayOfWeek)
				set(Calendar.HOUR_OF_DAY, 23)
				set(Calendar.MINUTE, 59)
				start to a_2.d(this, Calendar.SECOND, 59, Calendar.MILLISECOND, 999)
			}
		}

		/**
		 * getActualMinimum and getActualMaximum adapt to the year, so the end lands on day 366 in
		 * leap years and on day 365 otherwise.
		 */
		@JvmStatic
		fun getYearRange(timeMillis: Long): Pair<Long, Long> {
			 return createWeekCalendar().run {
				time = Date(timeMillis)
				set(Calendar.DAY_OF_YEAR, getActualMinimum(Calendar.DAY_OF_YEAR))
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
				val start = a_2.d(this, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
				set(Calendar.DAY_OF_YEAR, getActualMaximum(Calendar.DAY_OF_YEAR))
				set(Calendar.HOUR_OF_DAY, 23)
				set(Calendar.MINUTE, 59)
				start to a_2.d(this, Calendar.SECOND, 59, Calendar.MILLISECOND, 999)
			}
		}

		/**
		 * i must be 1 (Monday) to 7 (Sunday); any other value throws
		 * ArrayIndexOutOfBoundsException. All seven strings are loaded on every call.
		 */
		@JvmStatic
		fun getWeekLabel(i: Int): String { // 1=Monday, 2=Tuesday, ... 7=Sunday
			return arrayOf<String>(
				getAppContext().resources.getString(2131953098),
				getAppContext().resources.getString(2131953975),
				getAppContext().resources.getString(2131954041),
				getAppContext().resources.getString(2131953882),
				getAppContext().resources.getString(2131952637),
				getAppContext().resources.getString(2131953571),
				getAppContext().resources.getString(2131953649)
			)[i - 1]
		}

		/**
		 * getActualMaximum follows the real month length: February 2024 ends on the 29th and
		 * February 2023 on the 28th.
		 */
		@JvmStatic
		fun getMonthRange(timeMillis: Long): Pair<Long, Long> {
			return createWeekCalendar().run {
				time = Date(timeMillis)
				set(Calendar.DAY_OF_MONTH, getActualMinimum(Calendar.DAY_OF_MONTH))
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
				val start = a_2.d(this, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
				set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
				set(Calendar.HOUR_OF_DAY, 23)
				set(Calendar.MINUTE, 59)
				start to a_2.d(this, Calendar.SECOND, 59, Calendar.MILLISECOND, 999)
			}
		}

		@JvmStatic
		fun toDateInfo(date: Date): Counter {
			return createWeekCalendar().run {
				time = date
				// Calendar.MONTH is zero-based, hence the +1. The weekday goes through
				// toWeekdayIndex, so it is 1=Monday through 7=Sunday.
				Counter(
					get(Calendar.YEAR),
					get(Calendar.MONTH) + 1,
					get(Calendar.DAY_OF_MONTH),
					toWeekdayIndex(),
					get(Calendar.HOUR_OF_DAY),
					get(Calendar.MINUTE),
					get(Calendar.SECOND)
				)
			}
		}

		@JvmStatic
		fun toHourMinuteSecond(timeMillis: Long): Array<String?> {
			val timeArr = arrayOfNulls<String>(3)
			// Whole hours come first, then the remainder is reduced to minutes and seconds. For
			// example, 3,725,000 ms gives h=1, te=125,000, m=2, then te=5,000 and s=5.
			val h = timeMillis / 1000 / 60 / 60
			var te = timeMillis - h * 60 * 60 * 1000
			val m = te / 1000 / 60
			te -= m * 60 * 1000
			val s = te / 1000
			// Values below 10 go through prefixOf; larger values are plain decimal strings.
			if (h < 10) {
				timeArr[0] = h.prefixOf()
			} else {
				timeArr[0] = "" + h
			}
			if (m < 10) {
				timeArr[1] = m.prefixOf()
			} else {
				timeArr[1] = "" + m
			}
			if (s < 10) {
				timeArr[2] = s.prefixOf()
			} else {
				timeArr[2] = "" + s
			}
			return timeArr
		}

		@JvmStatic
		fun getMonthName(month: Int): String {
			val monthNames = arrayOf<String>(
				getAppContext().resources.getString(2131951620),
				getAppContext().resources.getString(2131951619),
				getAppContext().resources.getString(2131951623),
				getAppContext().resources.getString(2131951616),
				getAppContext().resources.getString(2131951624),
				getAppContext().resources.getString(2131951622),
				getAppContext().resources.getString(2131951621),
				getAppContext().resources.getString(2131951617),
				getAppContext().resources.getString(2131951627),
				getAppContext().resources.getString(2131951626),
				getAppContext().resources.getString(2131951625),
				getAppContext().resources.getString(2131951618)
			)
			// month is 1-based (1..12); 0 or 13 throws ArrayIndexOutOfBoundsException.
			return monthNames[month - 1]
		}

		/**
		 * Converts a Calendar constant to getWeekLabel's 1=Monday scale. For example,
		 * Calendar.SUNDAY (1) becomes label 7, and unknown values get the Monday label.
		 */
		@JvmStatic
		fun getWeekdayLabel(calendarDay: Int): String {
			// Android Calendar: 1=Sunday, 2=Monday, ..., 7=Saturday
			return when (calendarDay) {
				Calendar.MONDAY -> getWeekLabel(1)
				Calendar.TUESDAY -> getWeekLabel(2)
				Calendar.WEDNESDAY -> getWeekLabel(3)
				Calendar.THURSDAY -> getWeekLabel(4)
				Calendar.FRIDAY -> getWeekLabel(5)
				Calendar.SATURDAY -> getWeekLabel(6)
				Calendar.SUNDAY -> getWeekLabel(7)
				else -> getWeekLabel(1)
			}
		}

		@JvmStatic
		fun isSameDay(time1: Long, time2: Long): Boolean {
			// Timestamps a full day or more apart can never share a date, so they are rejected
			// before the time-zone math.
			val diff = time1 - time2
			// If millisecond difference exceeds one day, return false
			if (diff >= DAY_IN_MILLISECONDS || diff <= -DAY_IN_MILLISECONDS) {
				return false
			}
			val timeZone = TimeZone.getDefault()
			val dayMilliseconds = DAY_IN_MILLISECONDS // milliseconds in a day
			// Discard extra hours, minutes, seconds and milliseconds
			val d1 = (time1 + timeZone.getOffset(time1)) / dayMilliseconds
			// Each time is shifted by its own zone offset and then divided into whole days. With a
			// +8h offset, 57,600,000 becomes day 1 while 0 stays day 0, so times 16 hours apart
			// are different days.
			val d2 = (time2 + timeZone.getOffset(time2)) / dayMilliseconds
			// If the number of days since January 1, 1970 in the same timezone is the
			// same, then
			// it's the same day
			return d1 == d2
		}

		/**
		 * Each call returns a new formatter; SimpleDateFormat instances are not thread-safe.
		 */
		@JvmStatic
		fun newDateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

		// Weeks start on the configured first day of the week
		@JvmStatic
		fun createWeekCalendar(): Calendar {
			// minimalDaysInFirstWeek = 1 makes the week containing January 1 week 1. The zone and
			// locale are the device defaults.
			return Calendar.getInstance().apply {
				firstDayOfWeek = AppState.firstDayOfWeek
				minimalDaysInFirstWeek = 1
			}
		}

		@JvmStatic
		fun Calendar.toWeekdayIndex(): Int {
			// Convert Java Calendar to our format: 1=Monday, 2=Tuesday, ... 7=Sunday
			// Android Calendar: 1=Sunday, 2=Monday, ..., 7=Saturday
			val calendar = this
			// DAY_OF_WEEK runs 1=Sunday..7=Saturday, so index 0 (Sunday) maps to 7 and index 1
			// (Monday) maps to 1.
			val weekdayMapping = intArrayOf(7, 1, 2, 3, 4, 5, 6) // Map 1-7 to our format
			val index = calendar.get(Calendar.DAY_OF_WEEK) - 1
			return weekdayMapping[if (index < 0) 0 else index]
		}

		/** Same as [formatTime]. */
		@JvmStatic
		fun format(time: Long, dateFormat: SimpleDateFormat): String = formatTime(time, dateFormat)

		/**
		 * The caller's formatter decides the pattern and zone.
		 */
		@JvmStatic
		fun formatTime(time: Long, dateFormat: SimpleDateFormat): String {
			return dateFormat.format(Date(time))
		}

		@JvmStatic
		fun createDiagnostic(
			stage: String,
			reason: String?,
			cause: Throwable
		): PickerDiagnostic {
			return try {
				// Only the first 20 stack frames are joined, one per line. With no explicit
				// reason, the cause's message is kept only when it is exactly one of the two
				// listed codes; otherwise the reason is null.
				PickerDiagnostic(
					stage,
					cause::class.java.name,
					cause.stackTrace.take(20).joinToString("\n"),
					reason ?: cause.message?.takeIf { it in listOf("CAPTURE_FILE_EMPTY", "NO_SELECTED_URI") }
				)
			} catch (_: OutOfMemoryError) {
				// If building the trace text runs out of memory, the diagnostic is retried with an
				// empty trace and only the explicit reason.
				PickerDiagnostic(stage, cause::class.java.name, "", reason)
			}
		}

		/**
		 * Both times are moved to local midnight first, so the time of day never changes the
		 * count, and the argument order does not matter because of abs.
		 */
		@JvmStatic
		fun daysBetween(timeStamp1: Long, timeStamp2: Long): Int {
			val time1 = Calendar.getInstance()
			val time2 = Calendar.getInstance()
			time1.timeInMillis = timeStamp1
			time2.timeInMillis = timeStamp2
			time1[Calendar.HOUR_OF_DAY] = 0
			time1[Calendar.MINUTE] = 0
			time1[Calendar.SECOND] = 0
			time1[Calendar.MILLISECOND] = 0
			time2[Calendar.HOUR_OF_DAY] = 0
			time2[Calendar.MINUTE] = 0
			val sd2 = a_2.d(time2, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
			// Rounding absorbs days of 23 or 25 hours around daylight-saving shifts. For example,
			// 90,000,000 ms / 86,400,000 ≈ 1.04 gives 1.
			return Math.round(abs(sd2 - time1.timeInMillis).toDouble() / DAY_IN_MILLISECONDS).toInt()
		}

		@JvmStatic
		fun getAppContext(): Context {
			return AppContextProvider.context.applicationContext
		}
		
		/**
		 * The range ends at the end of now's day and starts days-1 days earlier. days=7 covers
		 * today plus the six days before it; days=1 covers today only.
		 */
		@JvmStatic
		fun getRecentDaysRange(days: Int, now: Long): Pair<Long, Long> {
			val end = dayEndMillis(now)
			val start = createWeekCalendar().apply {
				timeInMillis = now
				add(Calendar.DATE, -(days - 1))
				set(Calendar.HOUR_OF_DAY, 0)
				set(Calendar.MINUTE, 0)
				set(Calendar.SECOND, 0)
				set(Calendar.MILLISECOND, 0)
			}.timeInMillis
			return start to end
		}
		
		/**
		 * Same computation as truncateToDay.
		 */
		@JvmStatic
		fun dayStartMillis(ts: Long) = a_2.d(createWeekCalendar().apply {
			timeInMillis = ts
			set(Calendar.HOUR_OF_DAY, 0)
			set(Calendar.MINUTE, 0)
		}, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
		
		@JvmStatic
		fun dayEndMillis(ts: Long) = a_2.d(createWeekCalendar().apply {
			timeInMillis = ts
			set(Calendar.HOUR_OF_DAY, 23)
			set(Calendar.MINUTE, 59)
		}, Calendar.SECOND, 59, Calendar.MILLISECOND, 999)
		
		/**
		 * Returns the plain YEAR field of the date; the minimalDaysInFirstWeek setting repeats
		 * createWeekCalendar's.
		 */
		@JvmStatic
		fun getWeekYear(date: Date): Int {
			return DateTimeHelper.createWeekCalendar().run {
				minimalDaysInFirstWeek = 1
				time = date
				get(Calendar.YEAR)
			}
		}
		
		/**
		 * Uses a default Calendar rather than createWeekCalendar; the week settings do not affect
		 * the first day of a month.
		 */
		@JvmStatic
		fun monthStartMillis(ts: Long) = a_2.d(Calendar.getInstance().apply {
			timeInMillis = ts
			set(Calendar.DAY_OF_MONTH, 1)
			set(Calendar.HOUR_OF_DAY, 0)
			set(Calendar.MINUTE, 0)
		}, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
		
		
		/**
		 * Starts from the current instant, so the result is today's local midnight.
		 */
		@JvmStatic
		fun startOfToday(): Long {
			val calendar = createWeekCalendar()
			calendar.set(Calendar.HOUR_OF_DAY, 0)
			calendar.set(Calendar.MINUTE, 0)
			return a_2.d(calendar, Calendar.SECOND, 0, Calendar.MILLISECOND, 0)
		}
		
		private fun Long.prefixOf(): String = a_2.j(this, "0")
	}

	/**
	 * Accepts any String and null; every other type fails.
	 */
	override fun test(input: Any?): Boolean {
		return input is String || input == null
	}

	override fun onCancel() {
	}

	/**
	 * Each cast throws ClassCastException if the stored value has another type. Kinds 22 and 24
	 * narrow a Long to Int with toInt(), which keeps only the low 32 bits.
	 */
	override fun getFlagValue(): Any? {
		return when (this.kind) {
			18 -> {
				l3_2.b.a.a
				val value18 = n3_2.a.b() as Boolean
				value18
			}
			19 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value19 = S2_2.M.b()
				value19 as String?
			}
			20 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value20 = S2_2.v0.b()
				value20 as Long
			}
			21 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value21 = S2_2.G.b()
				value21 as Long
			}
			22 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value22 = S2_2.x.b()
				(value22 as Long).toInt()
			}
			23 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value23 = S2_2.c.b()
				value23 as Boolean
			}
			24 -> {
				FlagRegistry.flags
				Q2_2.b.get()
				val value24 = S2_2.m0.b()
				(value24 as Long).toInt()
			}
			else -> {
				S3_2.b.a.a
				val value25 = U3_2.a.b()
				value25 as Boolean
			}
		}
	}

	/**
	 * Log tag is UserStatusManager. serverUserBaseInfo must be non-null in both branches, or the
	 * !! throws NullPointerException.
	 */
	fun refreshUserInfoByServerData(emailAndPassword: Pair<String, String>?, serverUserBaseInfo: ProfileInfo?) {
		val content = "refreshUserInfoBySeverData serverUserBaseInfo : " + serverUserBaseInfo
		Log.i("UserStatusManager", Thread.currentThread().name + ":" + content)
		val localUserInfo = D1_2.p()
		// When D1_2.p() returns stored info, only the expiration time and type code are
		// overwritten, and a copy of the updated object is passed to D1_2.B.
		if (localUserInfo != null) {
			localUserInfo.expirationTime = serverUserBaseInfo!!.expirationTime
			localUserInfo.userTypeCode = serverUserBaseInfo.serverUserTypeCode
			D1_2.B(localUserInfo.copy())
		} else {
			// This branch also requires emailAndPassword to be non-null.
			val userName = emailAndPassword!!.first as String
			val password = emailAndPassword.second as String
			// Type codes "0", "1" and "2" map to FREE, VIP and LIFETIME_VIP; any other code is
			// treated as FREE.
			val serverUserType: UserPlan = when (serverUserBaseInfo!!.serverUserTypeCode) {
				"0" -> UserPlan.FREE
				"1" -> UserPlan.VIP
				"2" -> UserPlan.LIFETIME_VIP
				else -> UserPlan.FREE
			}
			D1_2.s(
				userName,
				password,
				serverUserType,
				serverUserBaseInfo.expirationTime
			)
		}
	}

	/**
	 * Returns null when D1_2.p() returns null; either part of the pair can itself be null.
	 */
	fun getUserCredentials(): Pair<String?, String?>? {
		val userInfo = D1_2.p()
		return if (userInfo != null) {
			Pair(userInfo.email, userInfo.password)
		} else null
	}

	/**
	 * data must be a ParcelFileDescriptor, otherwise this throws ClassCastException. This method
	 * does not close the descriptor.
	 */
	override fun setRetrieverSource(retriever: MediaMetadataRetriever, data: Any) {
		retriever.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
	}

	/**
	 * Same contract as setRetrieverSource; setDataSource can throw IOException, which is declared
	 * for Java callers.
	 */
	@Throws(IOException::class)
	override fun setExtractorSource(extractor: MediaExtractor, data: Any) {
		extractor.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
	}

	/**
	 * Only 7 maps to 6; every other input, including 1..6, gives 3.
	 */
	fun mapDayIndex(day: Int): Int {
		return when (day) {
			7 -> 6
			else -> 3
		}
	}
}
