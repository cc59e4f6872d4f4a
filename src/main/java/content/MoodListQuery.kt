package content

import com.lp.diary.time.lock.data.cloud.CloudMoodList
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.sync.CloudSyncJson
import com.lp.diary.time.lock.feature.sync.MoodListSyncHelper
import java.util.concurrent.Callable

/**
 * A body run in one database transaction, chosen by kind.
 * 5: merges the cloud mood list [payload] into the local moods and returns the merged local list,
 * which becomes the uploaded MoodList index. Per uuid the newer lastUpdateTime wins; equal times
 * are ordered by the moods' JSON forms. Cloud moods that win (or are unknown locally) are saved.
 */
class MoodListQuery(private val database: AppDatabase, private val kind: Int, private val payload: Any?) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        5 -> {
            val cloudList = payload as CloudMoodList
            val localByUuid = CloudMoodList.generateLocalModelByDB().moodList.associateBy { it.uuid }
            val access = database.moodDataAccess()
            cloudList.moodList.forEach { cloudMood ->
                val localMood = localByUuid[cloudMood.uuid]
                val compare = if (localMood == null) 1 else
                    cloudMood.lastUpdateTime.compareTo(localMood.lastUpdateTime).takeIf { it != 0 }
                        ?: CloudSyncJson.compareJsonValues(CloudSyncJson.toCloudMap(cloudMood), CloudSyncJson.toCloudMap(localMood))
                if (compare > 0) MoodListSyncHelper.saveMood(access, cloudMood)
            }
            CloudMoodList.generateLocalModelByDB()
        }
        else -> throw IllegalStateException("Unknown transaction kind $kind")
    }
}
