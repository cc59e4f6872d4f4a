/*
 * Coordinates the account and cloud drive prompts. notifyAccountCloudSeq logs and signals
 * observers through accountSeq. showAccountCloudTipsSeq chooses between the cloud drive dialog, a
 * login dialog or nothing, going by account system, login state and whether a drive type is set.
 * showCloudSetTips shows the cloud drive dialog at most once per process, tracked in
 * cloudTipShown.
 */
package app.guide

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.model.f
import app.callbacks.DispatchingHandler
import app.common.util.ColorResolver
import app.dialog.DialogHelper
import app.diary.util2.DiaryUtils
import app.tasks2.PendingTaskQueue
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import app.util6.ErrorReporter
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler2
import com.lp.diary.time.lock.feature.dialog.DialogShowStyler
import layout.PreferenceFactory
import per.goweii.layer.dialog.DialogLayer

/**
 * Keeps its state in a singleton, so cloudTipShown is shared by every caller for the life of the
 * process.
 */
object GuideManager {
    /**
     * 设置账户和云盘提示流程的通知事件
     */
    val accountSeq = MutableLiveData<Any?>()

    /**
     * 通知设置账户云盘流程
     */
    @JvmStatic
    fun notifyAccountCloudSeq(){
        PreferenceFactory.log(Thread.currentThread().name, ":notify2SetAccountAndCloudTipsSeq", "CloudDrive")
        androidx.camera.core.impl.I_2.x(accountSeq)
    }

    /**
     * 检测云盘存储
     * 登录账号的云盘设置
     * 弹窗提醒
     */
    fun showAccountCloudTipsSeq(activity: AppCompatActivity){
        DiaryUtils.logWarning("GuideManager", "showSetAccountAndCloudTipsSeqIfNeed")
        // In the CH account system the user is already logged in, so only a missing drive type
        // leads to the cloud dialog; with a drive set the method does nothing.
        if (ErrorReporter.getInstance().isCHAccountSys()) {
            DiaryUtils.logWarning("GuideManager", "showSetAccountAndCloudTipsSeqIfNeed - isEmailAccountSys")
            if (CloudDriveManager.getCurrentDriveType() == null) {
                DiaryUtils.logWarning(
                        "cloudTips",
                        "email系统的不需要在这里去登录，因为已经登陆过了,直接去弹窗云盘提示"
                )
                GuideManager.showCloudSetTips(activity, false)
                return
            }
        } else {
            DiaryUtils.logWarning("GuideManager", "showSetAccountAndCloudTipsSeqIfNeed - !isEmailAccountSys")
            // Outside that system, a logged-in user gets the cloud dialog only when no drive type
            // is set; otherwise it just logs and returns.
            if (ErrorReporter.getInstance().hadLogin()) {
                if (CloudDriveManager.getCurrentDriveType() == null) {
                    DiaryUtils.logWarning("GuideManager", "已登录，但未设置云盘，要设置")
                    GuideManager.showCloudSetTips(activity, false)
                    return
                }
                DiaryUtils.logWarning("GuideManager", "已登录，已设置云盘")
                return
            }
            DiaryUtils.logWarning("GuideManager", "未登录要先弹登录")
            if (!ErrorReporter.getInstance().hadLogin()) {
                if (!ErrorReporter.getInstance().hadLogin() && !ErrorReporter.getInstance().isCHAccountSys()) {
                    // Not logged in: shows a two-button login prompt with colors from resources
                    // and the theme's base color; DialogActionHandler2 handles its buttons.
                    val dimColor = ColorResolver.resolveColor(2131100728)
                    val textColor = ColorResolver.resolveColor(2131100632)
                    val confirmTextColor = ColorResolver.resolveColor(2131100632)
                    val content = f.k(2131951746)
                    val cancel = f.k(2131951745)
                    val confirm = f.k(2131952021)

                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
                    val baseColor = theme.getBaseColor()
                    val listener = DialogActionHandler2(activity, 0)
                    DialogHelper.showTwoButtonDialog(
                            activity,
                            dimColor,
                            textColor,
                            cancel,
                            content,
                            confirm,
                            baseColor,
                            confirmTextColor,
                            listener
                    )
                    return
                }
                PendingTaskQueue.clearPendingTasks(activity)
            }
        }
    }

    /**
     * 云盘提示是否已弹出过
     */
    var cloudTipShown = false

    /**
     * 显示设置云盘的提示
     */
    fun showCloudSetTips(activity: AppCompatActivity, isDiary: Boolean) {
        if(CloudDriveManager.getCurrentDriveType()==null){
            PreferenceFactory.log(
                    Thread.currentThread().name,
                    ":showCloudSetTipsIfNeed CloudDriveManager.getCurrentDriveType(): null",
                    "cloudTips"
            )
            // A second request in the same process clears the activity's pending tasks instead of
            // showing the dialog again. The flag is set before the dialog is built, so it stays
            // set even if building fails.
            if (cloudTipShown) {
                PendingTaskQueue.clearPendingTasks(activity)
                return
            } else {
                cloudTipShown = true
            }
            val layer = DialogLayer(activity)
            layer.c0(2131558506)
            layer.b0()
            layer.P_3().h = Gravity.CENTER
            // A DispatchingHandler is attached for one view ID and a null listener for the other.
            val okListener = DispatchingHandler(15, activity)
            AppUtils.showLayerWithDismissListener(layer, 2131362084, okListener)
            val cancelListener = null
            AppUtils.showLayerWithDismissListener(layer, 2131362006, cancelListener)
            layer.P_3().e = false
            // DialogShowStyler receives isDiary and runs when the layer hides.
            AppUtils.addLayerHideCallback(layer, DialogShowStyler(isDiary))
            layer.O()
        }else{
            // With a drive already set, it only logs the current type.
            val content = "showCloudSetTipsIfNeed CloudDriveManager.getCurrentDriveType() 已设置 ${CloudDriveManager.getCurrentDriveType()}"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "cloudTips")
        }
    }
}
