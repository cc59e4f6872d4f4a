/*
 * Decides, once per install, whether to start the account-binding and cloud tips sequence.
 * checkTips reads and sets a stored flag on the IO dispatcher, then checks the account state and a
 * native result on the caller's context. When all of these pass, it hands the activity to
 * GuideManager.showAccountCloudTipsSeq. The TipsListener callbacks do nothing.
 */
package app.guide

import androidx.appcompat.app.AppCompatActivity
import app.util6.ErrorReporter
import app.common2.PrefsStore
import app.diary.util2.DiaryUtils
import com.lp.diary.time.lock.feat.cnative.NativeLib
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.PrefsManager
import app.tips.TipsListener
import app.tips.TipsTarget

object GuideTipsManager : TipsListener {
    /**
     * The tips listener callbacks are intentionally empty here.
     */
    override fun onTargetShown(lastTarget: TipsTarget) {
    }

    override fun onTipsClicked() {
    }

    override fun onTargetDismissed(lastTarget: TipsTarget) {
    }

    suspend fun checkTips(activity: AppCompatActivity) {
        // Tips are optional, so any failure here is ignored
        try {
            // The flag is read and set to true in the same block, so only the first call ever sees
            // false, whether or not the tips end up shown.
            val hadShowTips = withContext(Dispatchers.IO) {
                PrefsManager.getInstance()
                val shown = PrefsStore.getBoolean("TO_BIND_ACCOUNT_AND_SET_CLOUD_TIPS_25_814", false)
                PrefsManager.getInstance()
                PrefsStore.putBoolean("TO_BIND_ACCOUNT_AND_SET_CLOUD_TIPS_25_814", true)
                shown
            }
            try {
                DiaryUtils.logWarning("GuideManager", "checkTipsSeq hadShowTips:" + hadShowTips)
                if (!hadShowTips && !ErrorReporter.getInstance().isCHAccountSys() && !ErrorReporter.getInstance().hadLogin() && ErrorReporter.getInstance().shouldBypassInit()) {
                    // Even when every account check passes, the tips appear only if this native
                    // call returns true.
                    if (NativeLib.updateLayoutParams()) {
                        DiaryUtils.logWarning("GuideManager", "checkTipsSeq show tips")
                        GuideManager.showAccountCloudTipsSeq(activity)
                    }
                }
            } catch (e2: Exception) {
            }
        } catch (e: Exception) {
        }
    }
}
