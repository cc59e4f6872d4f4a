package app.timelock

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.input.pointer.j_2
import androidx.work.impl.model.f
import app.dialog.DialogHelper
import app.launch.BaseActivity
import app.teltador.DispatchingAction
import app.util4.DiaryFileUtils
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import com.lp.diary.time.lock.data.challenge.daynum.DayNumChallengeInfoBean
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import app.theme.ThemeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import text.align.EditTextEffectHelper

suspend fun ChallengeCompleteLambda(bean: DayNumChallengeInfoBean, activity: AppCompatActivity, day: Long, infoList: ChallengeInfoListBean, keys: DayNumChallengetKeys) {
    // The day is recorded first, so hadComplete and dayList.size below already count it.
    withContext(Dispatchers.IO) {
        ChallengeRecordLambda(bean, day, infoList)
    }
    if (bean.hadComplete()) {
        // This action runs from the dialog's button handler. It is built even when the dialog is
        // then skipped.
        val rx_action_dispatch = DispatchingAction(activity, 23, keys)
        // The completion dialog is only shown while the activity is not paused
        if (activity is BaseActivity && activity.isActivityPaused) {
        } else {
            DialogHelper.showIconWithTextDialog(
                activity,
                2131231104,
                ThemeManager.getCurrentTheme().getSecondaryTextColor(),
                ThemeManager.getCurrentTheme().getCardColor(),
                f.k(2131952093),
                ThemeManager.getCurrentTheme().getSubtitleColor(),
                f.k(2131952097),
                j_2(29, rx_action_dispatch)
            )
        }
    } else {
        // The challenge is not finished yet, so this shows progress as the number of recorded days
        // against needDay.
        DiaryFileUtils.showChallengeDayNum(activity, bean.needDay, bean.dayList.size, EditTextEffectHelper(25))
    }
}
