package challengetask

import app.feature.AppBridge
import challengecheck.ChallengeCheck
import com.lp.diary.time.lock.data.challenge.ChallengeInfoListBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the stored challenge list (first HeadInfo row, encrypted) on IO and hands the challenge
 * with [sortIndex] (or null when it was never started) to [check]. The third argument is the
 * unused completion the caller passes as null.
 */
class ChallengeQueryTask(
    private val check: ChallengeCheck,
    private val sortIndex: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val infoList = withContext(Dispatchers.IO) {
            val headInfo = AppBridge.getDatabase().challengeDao().getAll().firstOrNull()
            if (headInfo != null) {
                ChallengeInfoListBean.generateChallengeInfoBeanByJson(headInfo.challengeInfo)
            } else {
                ChallengeInfoListBean.generateNewChallengeInfoListBean()
            }
        }
        val bean = infoList.dayNumChallengeInfoBean.firstOrNull { it.challengeSortIndex == sortIndex }
        check.check(infoList, bean)
    }
}
