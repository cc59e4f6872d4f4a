/*
 * Tracks how long a user has gone without membership through one stored long,
 * NOT_VIP_TIME_RECORD_TIME_1, and reclaims premium settings after a grace period. Type 0 is the
 * check: a stored 0 means there is nothing to do, -1 starts the clock at the current time, and any
 * other value is the start time, compared with now. Any other type stores -1, which rearms the
 * clock for the next check. Both run on a background thread through ThreadUtils and always return
 * true, which onSuccess ignores.
 */
package userstatus

import android.util.Log
import app.background.CustomHomeBg
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.theme.ThemeManager
import app.common.util.AppContextProvider
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.feature.backup.BackupSettings
import common.CommonHelpers

class UserStatusTask(val type: Int) : ThreadUtils.SimpleTask<Boolean>() {
    override fun doInBackground(): Boolean {
        when (type) {
            0 -> {
                Log.i("UserStatusManager", "需要进行检查，如果上次会员与现在相比过去比较久，那么就把会员特权的一些主题，时间轴自定义等重置")
                PrefsStore.getInstance()
                val mFirstNotVipTime =
                    PrefsStore.getLong(0, "NOT_VIP_TIME_RECORD_TIME_1")

                // 0 is written after a reclaim, so a reclaimed user is not checked again until
                // another type writes -1.
                if (mFirstNotVipTime != 0L) {
                    if (mFirstNotVipTime == -1L) {
                        PrefsStore.getInstance()
                        PrefsStore.putLong2(System.currentTimeMillis(), "NOT_VIP_TIME_RECORD_TIME_1")
                    } else {
                        // Elapsed days from the recorded start decide the outcome: e.g. 0 or 1
                        // posts nothing, 2 posts WARNED, and 3 or more posts RECLAIMED and resets.
                        val difTime = DateTimeHelper.daysBetween(mFirstNotVipTime, System.currentTimeMillis())
                        Log.i("UserStatusManager", "相差 $difTime 天")
                        if (difTime >= 3) {
                            UserStatusManager.lapseState.postValue(VipLapseState.RECLAIMED)
                            // Failures in the resets are swallowed so the stored time is still
                            // cleared below.
                            try {
                                Log.i(
                                    "UserStatusManager",
                                    Thread.currentThread().name +
                                        ":回收会员权益",
                                )
                                ThemeManager.resetPremiumThemes()

                                CustomHomeBg.resetToDefaults()

                                BackupSettings.clearAutoBackupFlags()
                            } catch (e: Exception) {
                            }
                            // Create the preferences store on first use
                            if (PrefsStore.instance == null) {
                                val context = AppContextProvider.context
                                val store = PrefsStore(17)
                                PrefsStore.prefs = CommonHelpers.openPreferences(
                                    0,
                                    context.applicationContext,
                                    context.packageName,
                                    "_preferences",
                                )
                                PrefsStore.instance = store
                            }
                            PrefsStore.instance!!
                            // Writing 0 after the reclaim keeps later checks from posting
                            // RECLAIMED and resetting again.
                            PrefsStore.putLong2(
                                0,
                                "NOT_VIP_TIME_RECORD_TIME_1",
                            )
                        } else if (difTime > 1) {
                            UserStatusManager.lapseState.postValue(VipLapseState.WARNED)
                        }
                    }
                }

                return true
            }

            else -> {
                // Storing -1 here lets the next type-0 check record the current time as a new
                // start.
                CommonHelpers.logPrefixed(Thread.currentThread().name, ":说明是会员，那么需要把这个时间设为-1，重新记录", "UserStatusManager")
                // Create the preferences store on first use
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = CommonHelpers.openPreferences(
                        0,
                        context.applicationContext,
                        context.packageName,
                        "_preferences",
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                PrefsStore.putLong2(
                    -1,
                    "NOT_VIP_TIME_RECORD_TIME_1",
                )
                return true
            }
        }
    }

    /**
     * The Boolean result is not used.
     */
    override fun onSuccess(p0: Boolean?) {
    }
}
