/*
 * Property reference to Day's day field, used by Day ordering.
 */
package notebook

import kotlin.reflect.KProperty1

internal val DayGetter: KProperty1<Day, Int> = Day::day
