/*
 * Records the first launch and reports whether it comes from a new user. On the first call it
 * stores the current time and the app version code, then counts diaries in the database. It
 * returns true only when no first-login time was stored and there are no diaries; every later call
 * returns false.
 */
package app.guide

import app.bridge2.DiaryDaoImpl
import app.common.util.ColorResolver
import app.common.util.AppContextProvider
import app.common2.PrefsStore
import app.display.ImageFileUtils
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import layout.PreferenceFactory

class FirstLoginCheckCoroutine {
    suspend fun run(): Boolean {
        ColorResolver.initPrefsStore()
        val firstTime: Long = PrefsStore.getLong(-1L, "USER_FIRST_LOGIN_TIME")
        // -1 is the default when the key is missing, so it marks a first run.
        return if (firstTime == -1L) {
            val currentFirstTime = System.currentTimeMillis()
            ColorResolver.initPrefsStore()
            PrefsStore.putLong2(currentFirstTime, "USER_FIRST_LOGIN_TIME")
            ColorResolver.initPrefsStore()
            PrefsStore.putInt2(
                ImageFileUtils.getVersionCode(LockTimeApplication.instance!!),
                "USER_FIRST_LOGIN_VERSION"
            )
            val diaryCount = (AppDatabase
                .getInstance(LockTimeApplication.instance!!)
                .diaryDao() as DiaryDaoImpl).getDiaryCount()
            val content = "新用户 firstTime:$currentFirstTime"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "GuideManager")
            // Any existing diary makes this an existing user, even on the first recorded launch.
            val isNewUser = (diaryCount <= 0)
            if (isNewUser) {
                // 新用户直接标记本版本的更新内容已展示
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.getPreferences(
                        0,
                        context.applicationContext,
                        context.packageName,
                        "_preferences"
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.putString2("UPDATE_CONTENT_SHOWN_RELEASE", "update-content-android-2.39-150")
            }
            isNewUser
        } else {
            false
        }
    }
}
