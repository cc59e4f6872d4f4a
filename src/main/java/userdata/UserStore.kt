package userdata

import app.diary.model.AccountCredentials
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase

/** The user kept on this device: the first row of the UserInfo table (RecordDao). */
object UserStore {
    @JvmStatic
    fun getUser(): AccountCredentials? {
        val app = LockTimeApplication.instance ?: return null
        return AppDatabase.getInstance(app).recordDao().getAll().firstOrNull()
    }
}

/** The stored user's server type code, under the name ChinaHandle reads. */
var AccountCredentials.userType: String
    get() = userTypeCode
    set(value) { userTypeCode = value }

/** When the stored user's subscription ends. */
val AccountCredentials.vipTime: Long
    get() = expirationTime
