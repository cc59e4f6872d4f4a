/*
 * Records a day for a day-count challenge, then tells the user how the challenge stands. The
 * record and its encrypted save run on the IO dispatcher through ChallengeRecordLambda, and
 * control then returns to the caller's dispatcher for the UI. A completed challenge gets an icon
 * dialog whose button runs a DispatchingAction, and that dialog is skipped while the activity is
 * paused. An unfinished challenge gets the day-count dialog showing progress.
 */
package app.timelock

import androidx.appcompat.app.AppCompatActivity
import app.dialog.ActionCallback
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
    withContext(Dispatchers.IO) {
        ChallengeRecordLambda(bean, day, infoList)
    }
    // This check runs only after the day has been appended to bean.dayList, so the new day counts
    // toward completion.
    if (bean.hadComplete()) {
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
                ActionCallback { rx_action_dispatch.invoke() }
            )
        }
    } else {
        // Passes the target and the updated count, e.g. needDay 21 and a size of 5 after the fifth
        // recorded day; the callback does nothing.
        DiaryFileUtils.showChallengeDayNum(activity, bean.needDay, bean.dayList.size, ChallengeActionCallback { })
    }
}

// BaseActivity keeps its paused flag private: read here from its lifecycle, the activity counts as
// paused whenever it is not resumed (as DiaryFileUtils.showChallengeDayNum reads it).
private val BaseActivity.isActivityPaused: Boolean
    get() = !lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
