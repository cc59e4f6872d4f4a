/*
 * Appends the day to the challenge's in-memory list, then saves the whole challenge list as
 * encrypted JSON. When no JSON is produced the save is skipped, but the appended day stays in
 * memory.
 */
package app.timelock

import app.diary.util.DiaryHelper
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import com.lp.diary.time.lock.data.challenge.daynum.DayNumChallengeInfoBean

fun ChallengeRecordLambda(
    bean: DayNumChallengeInfoBean,
    day: Long,
    bean2: ChallengeInfoListBean
) {
    val dayList = bean.dayList
    dayList.add(day)

    val generated = bean2.generateChallengeInfoBeanJson() ?: return
    DiaryHelper.storeEncryptedChallenge(generated)
    return
}
