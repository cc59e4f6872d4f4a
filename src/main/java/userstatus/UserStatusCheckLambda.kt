/*
 * After a 500 ms delay, registers a permanent observer on a Room live query over the UserInfo
 * table. UserInfoObserver then runs again whenever that table changes.
 */
package userstatus

import app.data.query.DaoQueryCallable
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import common.CommonHelpers
import kotlinx.coroutines.delay
import androidx.room.RoomSQLiteQuery

suspend fun UserStatusCheckLambda() {
    delay(500)
    try {
        // A null application instance throws here and, like any failure in this block, is only
        // logged.
        val userInfoDao = AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao()
        // Observe the UserInfo table as live data
        val query = RoomSQLiteQuery.acquire("SELECT * FROM UserInfo", 0)
        val userInfoLiveData = userInfoDao.db.invalidationTracker
            .createLiveData(arrayOf("UserInfo"), false, DaoQueryCallable(userInfoDao, query, 5))
        // observeForever must run on the main thread, so the caller's dispatcher must be main. The
        // observer is never removed.
        @Suppress("UNCHECKED_CAST")
        userInfoLiveData.observeForever(UserInfoObserver() as androidx.lifecycle.Observer<Any?>)
    } catch (e: Exception) {
        val content = CommonHelpers.joinText("userInfoDao observeForever e : ", e.localizedMessage, "content")
        CommonHelpers.logJoined(Thread.currentThread().name, ":", content, " localizedMessage:null", "UserStatusManager")
    }
}
