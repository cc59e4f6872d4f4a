package com.lp.diary.time.lock.feature.home

import android.graphics.Bitmap
import android.os.Looper
import app.diary.model.TagLab
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.application.LockTimeApplication
import pay.PaySuccessFlagHolder
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The three entries the home tests share, saved through the app's own DAOs and diary folders as the
 * editor saves them: two moods (happy, calm), two tags (Work, Home), one photo, on two days.
 * [RAIN] (today) and [RUN] (the day before, with the photo) are happy and tagged Work; [READ]
 * (the day before, an hour later) is calm and tagged Home. Their ids are UUIDs, as the editor gives
 * (backup and sync read them as such).
 */
object HomeDiaries {
    const val RUN = "7c9e6679-7425-40de-944b-e07fc1f90ae1"
    const val READ = "7c9e6679-7425-40de-944b-e07fc1f90ae2"
    const val RAIN = "7c9e6679-7425-40de-944b-e07fc1f90ae3"

    /** 09:00 of today and of the day before. */
    val today: Long = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    val yesterday: Long = today - 86_400_000L

    /**
     * The app as LaunchActivity leaves it: its start-up work done (initCloudDrive loads the moods).
     * The process-wide database outlives a test, so the entries and tags of an earlier one are dropped.
     */
    fun startApp(): LockTimeApplication {
        // No account check has answered yet in a new process (a signed-out user of an earlier test
        // would turn the charts into their free sample).
        // Nor has a sync run (a finished one of an earlier test would put its progress bar on the home screen).
        ProcessState.neverSet(PaySuccessFlagHolder.userInfoData, SyncWorker.progressLiveData)
        val app = (RuntimeEnvironment.getApplication() as LockTimeApplication).apply { initCloudDrive() }
        // Database tests drop AppDatabase.instance; the app's screens reach the database both through it and
        // through AppBridge, which in one process are the same.
        AppDatabase.instance = AppBridge.getDatabase()
        AppBridge.getDatabase().openHelper.writableDatabase.apply { execSQL("DELETE FROM Diary"); execSQL("DELETE FROM TagLab") }
        return app
    }

    fun save(uuid: String, text: String, time: Long, mood: String, tag: String, picNames: String = "") =
        AppBridge.getDatabase().diaryDao().insertDiary(
            Diary(
                uuid = uuid, title = "", smallContent = text, richContent = "<p>$text</p>", createTime = time,
                lastUpdateTime = time, showTime = time, globalTextSize = 16, globalTextColor = "#000000",
                globalLineSpaceScale = 1f, globalTextSpaceScale = 1f, globalAlignGravity = 0, labIds = tag,
                weatherIds = "", moodIds = mood, noteBookIds = "", bgId = "", textNum = text.length, status = 1,
                picNames = picNames
            )
        )

    /** Saves the three entries; returns the photo file. */
    fun saveThree(): File {
        startApp()
        val tags = AppBridge.getDatabase().entryDao()
        tags.insert(TagLab(null, "Work", 1, 1L, "tag-work", 1))
        tags.insert(TagLab(null, "Home", 2, 1L, "tag-home", 1))
        val photo = File(LocalFileHelper.getOrCreateDirectory(RUN, FileType.DIARY_ROOT), "Pic1.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        save(RUN, "Morning run in the park", yesterday, "happy", "tag-work", "Pic1.jpg")
        save(READ, "Quiet evening reading", yesterday + 3_600_000L, "fill", "tag-home")
        save(RAIN, "Rain and coffee", today, "happy", "tag-work")
        return photo
    }

    private val homes = mutableListOf<ActivityController<HomeActivity>>()

    fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes += it }.get()

    /**
     * Closes the home screens [startHome] opened (a test's @After). A live one keeps observing the
     * process-wide DiaryState: a later test's save reloads its calendar, and the day-num challenge
     * dialog it then shows becomes that test's latest dialog.
     */
    fun closeHomes() {
        homes.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        homes.clear()
    }

    /** Runs the main looper (its clock too, for the screens' delays), letting background work finish, until [done] holds. */
    fun idleUntil(what: () -> String, done: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, step = Duration.ofMillis(100), condition = done)
}
