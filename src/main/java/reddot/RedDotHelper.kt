package reddot

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.common.util.AppContextProvider
import com.lp.common.core.reddot.RedDotKey

/**
 * 红点状态：每个 RedDotKey 在被查看前为未读，markRead 后保存为已读并通知 dotChanges 的观察者
 */
object RedDotHelper {
    private const val PREFS_NAME = "red_dot_state"

    /** Emits the key that changed; observers re-read the keys they show. */
    @JvmField
    val dotChanges: MutableLiveData<RedDotKey> = MutableLiveData()

    private fun prefs() = AppContextProvider.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun isUnread(key: RedDotKey): Boolean = !prefs().getBoolean(key.name, false)

    @JvmStatic
    fun markRead(key: RedDotKey) {
        if (!isUnread(key)) return
        prefs().edit().putBoolean(key.name, true).apply()
        dotChanges.postValue(key)
    }
}
