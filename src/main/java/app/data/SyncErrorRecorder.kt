/*
 * Turns one failed diary-diff sync into a user-facing error entry. record picks which side of the
 * diff, the local or the cloud diary, the error belongs to. It then classifies the exception by
 * walking its cause chain with hasNetworkRootCause and hasCloudDataErrorRootCause, and picks a
 * summary and a repair hint from string resources. Every record call sets failed, but it appends a
 * SyncErrorBean to pendingItems only when a target with a show time is found. isIdle reads both
 * fields, so it stays false after any record call until failed is cleared and the list is emptied.
 */
package app.data

import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDataError
import com.lp.diary.time.lock.feature.sync.DiaryDiffData
import com.lp.diary.time.lock.feature.sync.DiaryReviewCloudPackageException
import com.lp.diary.time.lock.feature.sync.DiaryReviewSyncException
import com.lp.diary.time.lock.feature.sync.DiarySyncErrorTarget
import com.lp.diary.time.lock.feature.sync.DiffType
import com.lp.diary.time.lock.feature.sync.ReviewSyncDirection
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.tencent.mm.opensdk.modelbiz.a_2
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.IdentityHashMap
import javax.net.ssl.SSLException

class SyncErrorRecorder {

    /**
     * Errors in the order record added them; only targets that have a diaryShowTime produce an
     * entry.
     */
    lateinit var pendingItems: ArrayList<SyncErrorBean>
    /**
     * Set by every record call, even one that adds no entry, so isIdle still reports a failure
     * that left the list empty.
     */
    var failed = false

    constructor() {
        pendingItems = ArrayList()
        ArrayList<Any>()
    }

    constructor(i: Int)

    /**
     * True only while failed is false and no entry has been collected.
     */
    val isIdle: Boolean get() = !failed && pendingItems.isEmpty()

    /**
     * Called once per failing diff. failed is set before any check, so the failure counts even
     * when no target is found and the method returns without adding anything.
     */
    fun record(error: Exception, diff: DiaryDiffData) {
        failed = true
        // Only a DiaryReviewSyncException carries a direction; any other exception type yields
        // null and is resolved by diff type instead.
        val direction = (error as? DiaryReviewSyncException)?.direction
        val diffType = diff.diffType
        val localDiary = diff.localDiary
        val cloudDiary = diff.cloudDiary
        // 将同步结果方向与错误对象所在端统一转换成用户需要定位的日记端点。
        val target = when (direction) {
            // 先按方向取对应端的日记，方向缺失时再按差异类型兜底。
            ReviewSyncDirection.UPLOAD -> localDiary?.let { DiarySyncErrorTarget(it.uuid, it.diaryTime, true) }
            ReviewSyncDirection.DOWNLOAD -> cloudDiary?.let { DiarySyncErrorTarget(it.uuid, it.diaryTime, false) }
            // Example: a plain exception on an UPDATED_LOCATION diff picks the local diary, built
            // with true as in the UPLOAD branch. Diff types outside the five listed give no
            // target, so only failed is set.
            null -> when (diffType) {
                DiffType.ADDED_CLOUD,
                DiffType.UPDATED_CLOUD -> cloudDiary?.let { DiarySyncErrorTarget(it.uuid, it.diaryTime, false) }
                DiffType.ADDED_LOCATION,
                DiffType.UPDATED_LOCATION,
                DiffType.TRASH_LOCATION -> localDiary?.let { DiarySyncErrorTarget(it.uuid, it.diaryTime, true) }
                else -> null
            }
        }
        if (target != null) {
            // All three flags are computed before any text is chosen, because the summary and the
            // hint weigh them in different orders.
            val isNetworkError = hasNetworkRootCause(error)
            val isSnapshotDownloadError =
                (error as? DiaryReviewSyncException)?.originalError is DiaryReviewCloudPackageException
            // Only direction-less errors are tested, so a DiaryReviewSyncException never reaches
            // the cloud-data texts.
            val isCloudDataError = direction == null && hasCloudDataErrorRootCause(error)
            // The diagnostic line is built only for direction-less errors. It names the exception
            // class, the class of its immediate cause and at most the first six stack frames.
            val cloudDriveLogMessage = if (direction == null) {
                val errorType = error::class.java.name
                val causeType = error.cause?.let { it::class.java.name }
                val frames = error.stackTrace.take(6).joinToString()
                "Diary sync failed uuid=${target.uuid} type=$diffType errorType=$errorType causeType=$causeType frames=$frames"
            } else null
            if (cloudDriveLogMessage != null) {
                a_2.s(Thread.currentThread().name, ":", cloudDriveLogMessage, "CloudDrive")
            }
            // Order decides the summary: a network root cause beats a snapshot-package error,
            // which beats a cloud-data error. Example: direction null, an UPDATED_CLOUD diff and
            // the chain Exception → CloudDataError give no network match and no snapshot match, so
            // the cloud-side pull cloud-data text is chosen.
            val summary = when {
                isNetworkError -> f.k(R.string.diary_sync_network)
                // 原始错误来自云端包读取时，优先展示专用问题。
                isSnapshotDownloadError -> f.k(R.string.diary_sync_review_snapshot_download_error)
                // 差异没有沿着诊断方向上传或拉取，当前错误仍必须按云端数据错误代码展示。
                direction == null && isCloudDataError -> {
                    if (target.isLocalError) {
                        f.k(R.string.diary_sync_unknown_local_cloud_data_error)
                    } else {
                        f.k(R.string.diary_sync_unknown_pull_cloud_data_error)
                    }
                }

                else -> f.k(R.string.diary_sync_failed)
            }
            // The hint is chosen on its own. A snapshot error gets the copy hint even when the
            // summary reports a network problem, and a network error never gets the cloud-data
            // hint, so it falls to the default hint.
            val message = when {
                isSnapshotDownloadError -> f.k(R.string.diary_sync_review_copy_hint)
                // 差异没有沿着诊断方向上传或拉取，当前错误仍必须按云端数据错误代码展示。
                !isNetworkError && direction == null && isCloudDataError -> {
                    if (target.isLocalError) {
                        f.k(R.string.diary_sync_unknown_local_cloud_data_action)
                    } else {
                        f.k(R.string.diary_sync_unknown_pull_cloud_data_action)
                    }
                }

                else -> f.k(R.string.diary_sync_solution_default)
            }
            // A target without diaryShowTime is not listed, but failed stays true.
            target.diaryShowTime?.let {
                // The bean keeps the original exception and the direction next to the two chosen
                // texts.
                pendingItems.add(
                    SyncErrorBean(
                        uuid = target.uuid,
                        diaryShowTime = it,
                        e = error,
                        diffType = diffType,
                        errorReason = summary,
                        errorRepairPlan = message,
                        isLocalError = target.isLocalError,
                        reviewSyncDirection = direction
                    )
                )
            }
        }
    }

    /**
     * Returns true on the first socket, timeout, unknown-host or SSL exception in the chain. A
     * DiaryReviewSyncException is followed through originalError. Other exceptions are followed
     * through cause only when their class is exactly one of the four generic types, so a subclass
     * such as FileNotFoundException stops the walk with false.
     */
    private fun hasNetworkRootCause(error: Exception): Boolean {
        var current: Throwable? = error
        // The visited set compares by identity; it ends the loop if a cause chain points back to
        // an exception already seen.
        val visited = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        while (current != null && visited.add(current)) {
            when {
                current is SocketTimeoutException -> return true
                current is SocketException -> return true
                current is UnknownHostException -> return true
                current is SSLException -> return true
                current is DiaryReviewSyncException -> current = current.originalError
                // 同步链路通过 Exception 包装下游网络异常，只有包装对象自身允许穿透到原因。
                current.javaClass === IOException::class.java -> current = current.cause
                current.javaClass === Exception::class.java -> current = current.cause
                current.javaClass === RuntimeException::class.java -> current = current.cause
                current.javaClass === IllegalStateException::class.java -> current = current.cause
                else -> return false
            }
        }
        // Reached only when the chain ends in null or loops back.
        return false
    }

    /**
     * Same walk as hasNetworkRootCause, except that DiaryReviewSyncException is not unwrapped, so
     * a CloudDataError wrapped inside one returns false.
     */
    private fun hasCloudDataErrorRootCause(error: Exception): Boolean {
        var current: Throwable? = error
        val visited = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        while (current != null && visited.add(current)) {
            when {
                // 沿包装异常的原因链查找云端数据错误，命中后才取代默认解决方案。
                current is CloudDataError -> return true
                // 同步链路通过 Exception 包装下游云端异常，只有包装对象自身允许穿透到原因。
                current.javaClass === IOException::class.java -> current = current.cause
                current.javaClass === Exception::class.java -> current = current.cause
                current.javaClass === RuntimeException::class.java -> current = current.cause
                current.javaClass === IllegalStateException::class.java -> current = current.cause
                else -> return false
            }
        }
        return false
    }
}
