package app.sticker

import android.content.res.Resources
import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import app.common.util.AppContextProvider
import java.io.File
import java.util.Locale

/** Screen and locale checks used by the timeline and the start-up settings, and the preview's preloaded diaries. */
class CursorColumns {
    companion object {
        /** The diaries loaded before the preview screen opens; the screen shows them without a query. */
        @JvmStatic
        var preloadedDiaries: List<com.lp.diary.time.lock.database.table.Diary>? = null

        /** The directory holding one sub-directory per diary: files/LockTimeDiaryData. */
        @JvmStatic
        fun rootPath(): String = AppContextProvider.get().filesDir.absolutePath + File.separator + "LockTimeDiaryData"

        /** Newer backup copy of a diary directory, next to it (S_N1_ like the file copies). */
        @JvmStatic
        fun backupPath(uuid: String): String = rootPath() + File.separator + "S_N1_" + uuid

        /** Intermediate copy left by an interrupted sync write; only ever removed. */
        @JvmStatic
        fun syncBackupPath(uuid: String): String = rootPath() + File.separator + "S_M1_" + uuid

        /** Older backup copy of a diary directory (S_O1_ like the file copies). */
        @JvmStatic
        fun legacyBackupPath(uuid: String): String = rootPath() + File.separator + "S_O1_" + uuid

        /** Where exports are written before they are shared: cache/export, created on demand. */
        @JvmStatic
        fun exportDir(): File = File(AppContextProvider.get().cacheDir, "export").apply { mkdirs() }

        /** Scratch space of the exporters: cache/temp, created on demand. */
        @JvmStatic
        fun tempDir(): File = File(AppContextProvider.get().cacheDir, "temp").apply { mkdirs() }

        /** Index of column [name] in [cursor]; a missing column throws IllegalArgumentException. */
        @JvmStatic
        fun columnIndex(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)

        /** A tablet-sized screen: smallest width of 600 dp or more. */
        @JvmStatic
        fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

        @JvmStatic
        fun isChineseLocale(): Boolean = Locale.getDefault().language == Locale.CHINESE.language

        @JvmStatic
        fun isJapaneseLocale(): Boolean = Locale.getDefault().language == Locale.JAPANESE.language

        @JvmStatic
        fun isChinese(): Boolean = isChineseLocale()

        @JvmStatic
        fun isJapanese(): Boolean = isJapaneseLocale()

        /** The same list as [preloadedDiaries], under the name the chart screens use. */
        @JvmStatic
        var previewDiaryList: List<com.lp.diary.time.lock.database.table.Diary>?
            get() = preloadedDiaries
            set(value) { preloadedDiaries = value }
    }
}
