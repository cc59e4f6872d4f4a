/*
 * Adds days to the challenge on the IO dispatcher, then, back on the caller's dispatcher, shows
 * the day-count dialog for keys.needDay with a fixed count of 1.
 */
package app.timelock

import androidx.appcompat.app.AppCompatActivity
import app.util4.DiaryFileUtils
import callbacks.ActivityCallback
import com.lp.diary.time.lock.feature.challenge.DayNumChallengetKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChallengeRewardLambda(activity: AppCompatActivity, keys: DayNumChallengetKeys, days: Long) {
    withContext(Dispatchers.IO) { AddDayToChallengeLambda(keys, days) }
    DiaryFileUtils.showChallengeDayNum(activity, keys.needDay, 1, ActivityCallback(4, activity))
}
