/*
 * Timestamp option that formats a date with the given SimpleDateFormat; free by default.
 */
package app.timestamp

import java.text.SimpleDateFormat
import java.util.Date

data class FormatTimestampItem(
    val format: SimpleDateFormat,
    override val isPro: Boolean = false,
) : ContentPageItem {
    override fun format(d: Date): String = format.format(d)
}
