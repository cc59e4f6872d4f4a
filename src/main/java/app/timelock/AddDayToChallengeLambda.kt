package app.timelock

import app.diary.util.DiaryHelper
import app.feature.AppBridge
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys

/**
 * Starts the day-num challenge [keys] with [day] as its first recorded day: the stored challenge
 * list (first HeadInfo row, as ChallengeQueryTask reads it) gets a new bean for the key holding
 * that day, and the list is written back encrypted. Runs on the IO dispatcher (ChallengeRewardLambda).
 */
fun AddDayToChallengeLambda(keys: DayNumChallengetKeys, day: Long) {
    val headInfo = AppBridge.getDatabase().challengeDao().getAll().firstOrNull()
    val infoList = if (headInfo != null) {
        ChallengeInfoListBean.generateChallengeInfoBeanByJson(headInfo.challengeInfo)
    } else {
        ChallengeInfoListBean.generateNewChallengeInfoListBean()
    }
    // A challenge with this sort index is started once; a second start adds the day to it.
    val bean = infoList.dayNumChallengeInfoBean.firstOrNull { it.challengeSortIndex == keys.sortIndex }
        ?: keys.newEmptyChallengeInfoBean().also { infoList.dayNumChallengeInfoBean.add(it) }
    if (!bean.dayList.contains(day)) {
        bean.dayList.add(day)
    }
    infoList.generateChallengeInfoBeanJson()?.let { DiaryHelper.storeEncryptedChallenge(it) }
}
