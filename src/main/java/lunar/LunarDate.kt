package lunar

/**
 * A date in the Chinese lunar calendar, as HolidayRuleTable.getLunarDate gives it: the lunar
 * month (1..12), the day of that month (1-based) and whether the month is a leap month.
 */
class LunarDate(@JvmField val month: Int, @JvmField val day: Int, @JvmField val leapMonth: Boolean) {
    val isLeap: Boolean get() = leapMonth
}
