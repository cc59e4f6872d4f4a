package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.data.cloud.CloudSwitchTask

// hands the cloud switch task to the activity's UI task queue
class AlipanEnqueueSyncCoroutine(
    private val host: AlipanSyncController,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Each call builds and queues a new task, and repeated calls are not merged.
        host.handler.post { CloudSwitchTask(2, host).invoke() }
    }
}
