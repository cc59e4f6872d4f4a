package userstatus

import app.data.query.DatabaseQueryCallable
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import common.CommonHelpers
import kotlinx.coroutines.delay
import queries.SqlQueries

suspend fun UserStatusCheckLambda() {
    // Waits 500 ms before touching the database.
    delay(500)
    try {
        // A null application instance throws here and is only logged by the catch below.
        val userInfoDao = AppDatabase.getDatabase(LockTimeApplication.instance!!).userInfoDao()
        // Observe the UserInfo table as live data
        val query = SqlQueries.acquire(0, "SELECT * FROM UserInfo")
        // Room re-runs the query whenever UserInfo is invalidated. false means the query is not
        // wrapped in a transaction.
        val userInfoLiveData = userInfoDao.database.invalidationTracker
            .createLiveData(arrayOf("UserInfo"), false, DatabaseQueryCallable(userInfoDao, query, 5))
        userInfoLiveData.f(UserInfoObserver())
    } catch (e: Exception) {
        val content = CommonHelpers.joinText("userInfoDao observeForever e : ", e.localizedMessage, "content")
        CommonHelpers.logJoined(Thread.currentThread().name, ":", content, " localizedMessage:null", "UserStatusManager")
    }
}
