package app.timestamp

import java.util.Date

/**
 * One of the timestamp styles the editor offers to insert: [format] turns a date into its text;
 * [isPro] marks the styles reserved for premium users.
 */
interface ContentPageItem {
    val isPro: Boolean

    fun format(d: Date): String
}
