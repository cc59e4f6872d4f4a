package app.diary.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.feature.review.CommentImageStore

/** Suspend callback that loads the review data for the diary of [info]. */
class CloudSyncFetchLambda(val info: CloudSyncInfo) : suspend () -> Any? {
    /**
     * Only the diary uuid is passed for the lookup. The second argument is always null.
     */
    override suspend fun invoke(): Any? {
        return CommentImageStore.buildBundle(info.uuid, null)
    }
}
