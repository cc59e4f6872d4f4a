/*
 * Syncs the head-info record between the cloud index session and the local challenge table. The
 * remote model is read from the session and the local model is built from the database. When the
 * remote wins, it is written into the table. The winning model is then published as the "HeadInfo"
 * root file, and that root file is written again from CloudHeadInfo.generateLocalModelJson().
 * Progress is reported in two equal steps through the optional listener.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import app.diary.sync.LocalFileHelper
import app.progress2.ProgressListener
import app.progress.ProgressSteps
import app.feature.AppBridge

/**
 * 头部数据同步辅助类
 *
 * indexFileName:
 * - "HeadInfo": 头部信息
 *
 * 该文件用于封装头部数据的同步逻辑，并在根目录生成本地文件。
 */
object HeadInfoSyncHelper {
    /**
     * 同步头部数据
     * @param session 云端索引会话
     * @param control 进度控制器
     */
    fun syncAll(
        session: CloudIndexSession,
        control: ProgressListener? = null,
    ) {
        Log.i("CloudDrive", "${Thread.currentThread().name}:HeadInfoSyncHelper syncAll ->")

        // 头部数据同步（0.5）
        val headInfoProgress =
            ProgressSteps().apply {
                // Two equal weights: finishing step 0 reports 0.5 and finishing step 1 reports
                // 1.0.
                loadSteps(
                    listOf(0.5f, 0.5f),
                )
            }
        val headInfoResult =
            session.requireModel<
                com.lp.diary.time.lock.data.cloud.CloudHeadInfo,
            >(
                CloudIndexParser.headInfo,
            )
        // A missing remote model is replaced by a default instance. existsRemote still decides
        // whether it may be used.
        val remoteModel =
            headInfoResult.remoteModel ?: com.lp.diary.time.lock.data.cloud.CloudHeadInfo()
        headInfoProgress.setStepProgress(1f, 0)
        control?.onProgress(headInfoProgress.weightedProgress())
        val localModel =
            com.lp.diary.time.lock.data.cloud.CloudHeadInfo
                .generateLocalModelByDB()
        // The remote wins only if it exists and has a larger lastUpdateTime. On a tie,
        // compareJsonValues on both cloud maps decides, and the remote must compare greater.
        // Example: remote 10 against local 7 uses remote, while 7 against 10 or full equality
        // keeps local.
        val shouldUseRemote =
            if (!headInfoResult.existsRemote) {
                false
            } else {
                (remoteModel.lastUpdateTime.compareTo(localModel.lastUpdateTime).takeIf { it != 0 }
                    ?: CloudSyncJson.compareJsonValues(
                        CloudSyncJson.toCloudMap(remoteModel),
                        CloudSyncJson.toCloudMap(localModel),
                    )) > 0
            }
        val effectiveModel =
            if (shouldUseRemote) {
                val headInfo = remoteModel.generateHeadInfo()
                val localHeadInfo =
                    AppBridge
                        .getDatabase()
                        .challengeDao()
                        .getAll()
                        .firstOrNull()
                // Only the first row returned by getAll is updated. copy keeps that row's other
                // fields and replaces just the head-info fields.
                if (localHeadInfo != null) {
                    AppBridge.getDatabase().challengeDao().update(
                        localHeadInfo.copy(
                            icon = headInfo.icon,
                            content = headInfo.content,
                            isSys = headInfo.isSys,
                            challengeInfo = headInfo.challengeInfo,
                            lastUpdateTime = headInfo.lastUpdateTime,
                        ),
                    )
                } else {
                    AppBridge.getDatabase().challengeDao().insert(headInfo)
                }
                remoteModel
            } else {
                localModel
            }
        // Nothing is published when the remote is absent and the local record was never updated
        // (time 0), so an empty local state is never uploaded over nothing.
        if (headInfoResult.existsRemote || localModel.lastUpdateTime > 0) {
            session.publishIndex(
                LocalFileHelper.writeRootFile(
                    effectiveModel.generateLocalModelJsonBySelf(),
                    "HeadInfo",
                ),
                CloudIndexParser.headInfo.b as String,
            )
        }
        // This runs in every branch and writes the "HeadInfo" root file again under the same name.
        LocalFileHelper.writeRootFile(
            com.lp.diary.time.lock.data.cloud.CloudHeadInfo
                .generateLocalModelJson(),
            "HeadInfo",
        )
        // Marks the second step complete, so the listener receives 1.0.
        headInfoProgress.setStepProgress(1f, 1)
        control?.onProgress(headInfoProgress.weightedProgress())
    }
}
