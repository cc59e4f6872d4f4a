/*
 * Feeds SyncErrorRecorder one failure and one diff at a time, then reads back pendingItems. The
 * tests check which side's uuid and time a row carries and which string resources fill its reason
 * and repair plan. A separate test checks which errors CloudErrorChecker.syncInfoListReadError
 * returns unchanged and which it wraps. Expected texts are resolved from the app's resources, so
 * the tests compare against the current wording.
 */
package app.data

import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDataError
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.SyncInfoListIncompleteException
import com.lp.diary.time.lock.feature.sync.DiaryDiffData
import com.lp.diary.time.lock.feature.sync.DiaryReviewCloudPackageException
import com.lp.diary.time.lock.feature.sync.DiaryReviewSyncException
import com.lp.diary.time.lock.feature.sync.DiffType
import com.lp.diary.time.lock.feature.sync.ReviewSyncDirection
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * How sync failures become what the user reads: per diary, the row of the sync error list (which
 * side, the reason and the repair plan); for the whole pass, the index read error the worker maps
 * to its error code.
 */
@RunWith(RobolectricTestRunner::class)
class SyncErrorMappingTest {
    /**
     * The two infos differ in uuid and diaryTime, so every assertion can tell which side a row was
     * taken from.
     */
    private val local = CloudSyncInfo(uuid = "local-1", lastUpdateTime = 10, diaryTime = 1_000, status = 1)
    private val cloud = CloudSyncInfo(uuid = "cloud-1", lastUpdateTime = 20, diaryTime = 2_000, status = 1)
    /**
     * Resolves a resource id through the Robolectric application, the same way the recorder's
     * strings are compared.
     */
    private fun text(res: Int) = RuntimeEnvironment.getApplication().getString(res)

    @Test
    fun aNetworkFailureOfAPullIsListedUnderTheCloudDiary() {
        val recorder = SyncErrorRecorder()
        // The timeout arrives wrapped in a plain IOException and is still reported with the
        // network reason. An UPDATED_CLOUD diff puts the row under cloud-1 with its diaryTime of
        // 2000.
        recorder.record(IOException(SocketTimeoutException("timeout")), DiaryDiffData(local, cloud, DiffType.UPDATED_CLOUD))
        val row = recorder.pendingItems.single()
        assertEquals("cloud-1", row.uuid)
        assertEquals(2_000L, row.diaryShowTime)
        assertFalse(row.isLocalError)
        assertEquals(text(R.string.diary_sync_network), row.errorReason)
        assertEquals(text(R.string.diary_sync_solution_default), row.errorRepairPlan)
    }

    @Test
    fun aCloudDataFailureOfAPushIsListedUnderTheLocalDiary() {
        val recorder = SyncErrorRecorder()
        // With no cloud side and an ADDED_LOCATION diff, the unzip failure is flagged as a local
        // error. Both its reason and its repair plan are the local-cloud-data strings.
        recorder.record(CloudDataError.CloudDiaryUnzipException(), DiaryDiffData(local, null, DiffType.ADDED_LOCATION))
        val row = recorder.pendingItems.single()
        assertTrue(row.isLocalError)
        assertEquals(text(R.string.diary_sync_unknown_local_cloud_data_error), row.errorReason)
        assertEquals(text(R.string.diary_sync_unknown_local_cloud_data_action), row.errorRepairPlan)
    }

    @Test
    fun aMissingReviewPackageOnDownloadAsksToKeepACopy() {
        val recorder = SyncErrorRecorder()
        // The direction travels inside the exception. DOWNLOAD with a package failure puts the row
        // under the cloud uuid, even though the diff type is SAME.
        val error = DiaryReviewSyncException(ReviewSyncDirection.DOWNLOAD, DiaryReviewCloudPackageException())
        recorder.record(error, DiaryDiffData(local, cloud, DiffType.SAME))
        val row = recorder.pendingItems.single()
        assertEquals("cloud-1", row.uuid)
        assertEquals(text(R.string.diary_sync_review_snapshot_download_error), row.errorReason)
        assertEquals(text(R.string.diary_sync_review_copy_hint), row.errorRepairPlan)
    }

    @Test
    fun aFailureWithNoSideToShowMarksThePassFailedWithoutARow() {
        val recorder = SyncErrorRecorder()
        // Neither an unrecognised exception on a SAME diff, nor one whose only side is a cloud
        // info without a diaryTime, yields a row. Yet isIdle becomes false, so the pass still
        // counts as failed.
        recorder.record(IllegalStateException("x"), DiaryDiffData(local, cloud, DiffType.SAME))
        recorder.record(IllegalStateException("y"), DiaryDiffData(null, cloud.copy(diaryTime = null), DiffType.ADDED_CLOUD))
        assertTrue(recorder.pendingItems.isEmpty())
        assertFalse(recorder.isIdle)
    }

    @Test
    fun anIndexReadFailureBecomesIncompleteButAuthAndIncompleteErrorsStayAsTheyAre() {
        // A plain IOException is wrapped as incomplete even when its message reads 401. The auth
        // error and an already-incomplete error come back as the very same instances, which
        // assertSame checks.
        assertTrue(CloudErrorChecker.syncInfoListReadError(IOException("401")) is SyncInfoListIncompleteException)
        val auth = CloudAuthInvalidException("expired")
        assertSame(auth, CloudErrorChecker.syncInfoListReadError(auth))
        val incomplete = SyncInfoListIncompleteException(3, 1, "short")
        assertSame(incomplete, CloudErrorChecker.syncInfoListReadError(incomplete))
    }
}
