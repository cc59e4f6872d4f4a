/*
 * Property reference to Day's year field, used by Day ordering.
 */
package notebook

import kotlin.reflect.KProperty1

internal val YearGetter: KProperty1<Day, Int> = Day::year
