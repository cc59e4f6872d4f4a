/*
 * Syncs the mood list with the cloud in four weighted progress steps: read the cloud index, build
 * the local list, write it to a file and publish it. The merging is done inside MoodListQuery,
 * which runs in a database transaction with the cloud list as input. requireIndex is called before
 * publishIndex, so the current index is read before it is replaced. saveMood upserts one cloud
 * mood into the mood table by uuid.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import app.progress.ProgressSteps
import app.progress2.ProgressListener
import app.diary.sync.LocalFileHelper
import app.bridge2.MoodInfoDao
import com.lp.diary.time.lock.database.AppDatabase
import app.feature.AppBridge
import app.diary.model.MoodInfo
import content.MoodListQuery
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudMood
import com.lp.diary.time.lock.data.cloud.CloudMoodList

object MoodListSyncHelper {

    fun syncAll(session: CloudIndexSession, listener: ProgressListener?) {
        Log.i(
            "CloudDrive",
            "${Thread.currentThread().name}:MoodListSyncHelper syncAll ->"
        )
        val progressSteps: ProgressSteps =
            ProgressSteps()
        progressSteps.loadSteps(
            listOf(*arrayOf(
                    0.4f,
                    0.1f,
                    0.1f,
                    0.4f
                ))
        )

        //获取云端数据
        val key = CloudIndexParser.moodList
        // A missing or null cloud value becomes an empty list, and that empty list is what
        // MoodListQuery receives.
        val onlineMoodList =
            session.requireIndex(key).value as CloudMoodList? ?: CloudMoodList()
        progressSteps.setStepProgress(1.0f, 0)
        listener?.onProgress(progressSteps.weightedProgress())

        //获取本地数据
        val application: LockTimeApplication = LockTimeApplication.instance!!
        val database: AppDatabase = AppBridge.getDatabase()
//        需要解析本地数据
        val localMoodList: CloudMoodList =
            database.runInTransaction(MoodListQuery(database, 5, onlineMoodList)) as CloudMoodList
        progressSteps.setStepProgress(1.0f, 1)
        listener?.onProgress(progressSteps.weightedProgress())


        //持久化
        val jsonStr: String? = localMoodList.generateLocalModelJsonBySelf()
        // When the list yields no JSON, CloudMoodList.generateLocalModelJson is written instead;
        // the file is named MoodList.
        val file2Upload = LocalFileHelper.writeRootFile(
            jsonStr ?: CloudMoodList.generateLocalModelJson(),
            "MoodList"
        )
        progressSteps.setStepProgress(1.0f, 2)
        listener?.onProgress(progressSteps.weightedProgress())

        //file2Upload是下一步的新索引
        session.publishIndex(file2Upload, key.b as String)
        progressSteps.setStepProgress(1.0f, 3)
        listener?.onProgress(progressSteps.weightedProgress())
    }

    /**
     * Inserts the cloud mood when no row has its uuid. Otherwise it rebuilds the row with the
     * local id and every other field from the cloud mood, so the update targets the existing row.
     */
    fun saveMood(access: MoodInfoDao, cloudMood: CloudMood) {
        val newCloudMood: MoodInfo = cloudMood.generateMoodInfo()
        val localMood: MoodInfo?
        val list: List<MoodInfo?> = access.loadMoodsByUuid(cloudMood.uuid)
        // When several rows share the uuid, only the first is updated.
        localMood = list.firstOrNull() as MoodInfo?
        if (localMood == null) {
            access.insertMood(newCloudMood)
        } else {
            access.updateMood(
                MoodInfo(
                    localMood.id,
                    newCloudMood.name,
                    newCloudMood.sortNum,
                    newCloudMood.lastUpdateTime,
                    newCloudMood.uuid,
                    newCloudMood.status,
                    newCloudMood.score,
                    newCloudMood.type,
                    newCloudMood.coreFileName,
                    newCloudMood.moodColor,
                    newCloudMood.nameOverride,
                    newCloudMood.contentUpdateTime
                )
            )
        }
    }
}
