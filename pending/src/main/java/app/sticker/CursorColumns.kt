package app.sticker

import android.content.res.Resources
import java.util.Locale

/** Screen and locale checks used by the timeline and the start-up settings, and the preview's preloaded diaries. */
class CursorColumns {
    companion object {
        /** The diaries loaded before the preview screen opens; the screen shows them without a query. */
        @JvmStatic
        var preloadedDiaries: List<com.lp.diary.time.lock.database.table.Diary>? = null

        /** A tablet-sized screen: smallest width of 600 dp or more. */
        @JvmStatic
        fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

        @JvmStatic
        fun isChineseLocale(): Boolean = Locale.getDefault().language == Locale.CHINESE.language

        @JvmStatic
        fun isJapaneseLocale(): Boolean = Locale.getDefault().language == Locale.JAPANESE.language
    }
}
