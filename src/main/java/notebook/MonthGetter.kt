/*
 * Property reference to Day's month field, used by Day ordering.
 */
package notebook

import kotlin.reflect.KProperty1

internal val MonthGetter: KProperty1<Day, Int> = Day::month
