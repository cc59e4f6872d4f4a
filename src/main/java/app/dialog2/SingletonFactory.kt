/*
 * Packs many unrelated zero-argument actions into one () -> Any? type, chosen by an integer
 * selector. invoke switches on selector each time it is called and keeps no state between calls.
 * Branches that construct objects, such as view models, repositories, date formats, bitmaps and
 * the default fragment, return a new instance on every call. Other branches read theme colours or
 * shared objects, or perform a side effect and return Unit. Any selector outside 0..28, including
 * negative ones, falls through to a new TimelineFragment.
 */
package app.dialog2

import com.dylanc.longan.startActivity

/** Lambda bodies picked by [selector]. */
class SingletonFactory(val selector: Int) : () -> Any? {
    override fun invoke(): Any? = when (selector) {
        0 -> app.ad.DiaryEditorViewModel(
            app.dispatch4.AppUtils.appInstance
        )
        1 -> run {
            // Bisection for the time at which (1 + k*t) * e^(-k*t) falls to 0.025
            var lo = 0.0; var hi = 2.0
            // The function falls as t grows for t > 0. A value above 0.025 therefore means the
            // crossing lies later, so lo moves up. Forty halvings of the [0, 2] bracket leave an
            // interval of 2/2^40, about 1.8e-12.
            for (i in 0 until 40) { val m = (lo + hi) / 2.0; if (kotlin.math.exp(-11.666666666666668 * m) * (11.666666666666668 * m + 1) > 0.025) lo = m else hi = m }
            (lo + hi) / 2.0
        }
        2 -> Unit
        3 -> Unit
        // Milliseconds since boot, including deep sleep. It is not affected by wall-clock changes.
        4 -> android.os.SystemClock.elapsedRealtime()
        5 -> dev.obtafen.ui.PaperMeshView.buildMeshIndices(90, 29, 1)
        6 -> dev.obtafen.ui.PaperMeshView.buildMeshIndices(16, 41, 2)
        // A 1x1 ARGB_8888 bitmap, four bytes of pixels.
        7 -> android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        // When the current theme is not a ThemeColors, the cast yields null and the default
        // theme's colour is used instead.
        8 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getTextColor()
        9 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getBackgroundColor()
        10 -> app.diary.content.DiarySyncRepository(
            app.feature.AppBridge.getDatabase()
        )
        11 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getTextColor()
        12 -> app.notebook.NotebookRepository(
            app.feature.AppBridge.getDatabase()
        )
        13 -> startActivity<com.lp.diary.time.lock.feature.list.PerActivity>()
        14 -> Unit
        15 -> java.text.SimpleDateFormat(
            android.text.format.DateFormat.getBestDateTimePattern(java.util.Locale.getDefault(), "MMMM yyyy"),
            java.util.Locale.getDefault()
        )
        16 -> {
            val locale = java.util.Locale.getDefault()
            // Hungarian, Japanese, Korean and Chinese get a fixed numeric year.month.day pattern.
            // Other locales get the platform's best ordering for an abbreviated month, day and
            // year.
            if (locale.language in listOf("hu", "ja", "ko", "zh")) {
                java.text.SimpleDateFormat("yyyy.MM.dd", locale)
            } else {
                java.text.SimpleDateFormat(
                    android.text.format.DateFormat.getBestDateTimePattern(locale, "MMM d yyyy"),
                    locale
                )
            }
        }
        17 -> com.lp.diary.time.lock.database.AppDatabase
            .getInstance(com.lp.diary.time.lock.application.LockTimeApplication.getInstance()!!)
        18 -> app.diary.sync.DiaryBackupHelper.uploadPaused
        19 -> {
            // The counter is decremented while holding the AppCacheManager lock.
            synchronized(app.cache.AppCacheManager) { app.cache.AppCacheManager.activeOperations.decrementAndGet() }
            Unit
        }
        20 -> error("no call site builds SingletonFactory(20): see SingletonFactoryUnreached.kt")
        21 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getBackgroundColor()
        22 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getBackgroundColor()
        23 -> com.lp.diary.time.lock.data.cloud.CloudDriveManager
        24 -> com.lp.diary.time.lock.data.cloud.CloudDriveManager.drive
        25 -> Unit
        26 -> {
            val current = app.backup2.LocalBackupManager.stateLiveData.value
            // A running local backup of kind SAVE is cancelled. In every other state, including no
            // state value, uploads are paused instead.
            if (current?.kind == com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind.SAVE && current!!.isRunning) {
                app.backup2.LocalBackupManager.cancel2()
            } else {
                app.diary.sync.DiaryBackupHelper.uploadPaused = true
            }
            Unit
        }
        27 -> ((app.theme.transition.ThemeTransitionManager.getInstance().getCurrentTheme() as? app.theme.ThemeColors)
            ?: app.theme.ThemeManager.getDefaultTheme()).getTextColor()
        28 -> Unit
        else -> com.lp.diary.time.lock.feature.timeline.TimelineFragment()
    }
}
