package challengecheck

import androidx.appcompat.app.AppCompatActivity
import app.timelock.ChallengeCompleteLambda
import app.timelock.ChallengeRewardLambda
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import com.lp.diary.time.lock.data.challenge.daynum.DayNumChallengeInfoBean
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import java.util.Calendar

/**
 * The day-num challenge step after a diary was written at [time] (chart ActionDispatcher kind 12):
 * a challenge not yet started gets its first day; a running, unfinished one gets this day once.
 * The dialog work is handed to [action] (ActionCall kind 18), which runs it on [activity].
 */
class ChallengeCheck(
    @JvmField val action: ActionCall,
    @JvmField val activity: AppCompatActivity,
    @JvmField val time: Long,
    @JvmField val keys: DayNumChallengetKeys,
) {
    /** The local day of [time], as the millis at its start. */
    val day: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

    fun check(infoList: ChallengeInfoListBean, bean: DayNumChallengeInfoBean?) {
        val today = day
        if (bean == null) {
            val step: suspend (AppCompatActivity) -> Unit = { host -> ChallengeRewardLambda(host, keys, today) }
            action.invoke(step)
        } else if (!bean.hadComplete() && !bean.dayList.contains(today)) {
            val step: suspend (AppCompatActivity) -> Unit = { host -> ChallengeCompleteLambda(bean, host, today, infoList, keys) }
            action.invoke(step)
        }
    }
}
