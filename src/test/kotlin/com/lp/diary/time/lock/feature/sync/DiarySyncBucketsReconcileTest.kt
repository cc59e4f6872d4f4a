package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The sync reconciler's merge of one diary present on both sides (DiarySyncReconciler hands each
 * such pair to [DiarySyncBuckets.reconcile]): newer metadata wins, the body time is the later one,
 * and a deletion loses to an edit made after it on the other side.
 */
class DiarySyncBucketsReconcileTest {

    private fun record(body: Long, meta: Long, status: Int = 1, tag: String = "t") =
        DiarySyncRecord("d1", body, DiarySyncMetadata(updatedAt = meta, status = status, tagIds = listOf(tag),
            weatherIds = emptyList(), moodIds = emptyList(), notebookIds = emptyList(), placeIds = emptyList()))

    @Test
    fun localNewerKeepsTheLocalMetadataAndTheLaterBody() {
        val merged = DiarySyncBuckets.reconcile(record(200, 200, tag = "local"), record(300, 100, tag = "cloud"))
        assertEquals(listOf("local"), merged.metadata.tagIds)
        assertEquals(300L, merged.bodyUpdatedAt)
    }

    @Test
    fun cloudNewerTakesTheCloudMetadata() {
        val merged = DiarySyncBuckets.reconcile(record(200, 200, tag = "local"), record(250, 250, status = 2, tag = "cloud"))
        assertEquals(listOf("cloud"), merged.metadata.tagIds)
        assertEquals(2, merged.metadata.status)
        assertEquals(250L, merged.bodyUpdatedAt)
    }

    @Test
    fun aCloudDeletionOlderThanALocalEditLosesToTheEdit() {
        // Deleted in the cloud at 100; the local body was edited at 150 (its metadata still at 90).
        val merged = DiarySyncBuckets.reconcile(record(150, 90, tag = "local"), record(80, 100, status = 3, tag = "cloud"))
        assertEquals(1, merged.metadata.status)
        assertEquals(listOf("local"), merged.metadata.tagIds)
        assertEquals(150L, merged.metadata.updatedAt)
    }

    @Test
    fun aCloudDeletionNewerThanTheLocalEditStands() {
        val merged = DiarySyncBuckets.reconcile(record(150, 150, tag = "local"), record(80, 200, status = 3, tag = "cloud"))
        assertEquals(3, merged.metadata.status)
        assertEquals(150L, merged.bodyUpdatedAt)
    }

    @Test
    fun aLocalDeletionOlderThanACloudEditLosesToTheEdit() {
        val merged = DiarySyncBuckets.reconcile(record(80, 100, status = 3, tag = "local"), record(150, 90, tag = "cloud"))
        assertEquals(1, merged.metadata.status)
        assertEquals(listOf("cloud"), merged.metadata.tagIds)
        assertEquals(150L, merged.metadata.updatedAt)
    }

    @Test
    fun onEqualMetadataTimesTheHigherStatusWinsOnBothSides() {
        val local = record(100, 100, status = 1, tag = "local")
        val cloud = record(100, 100, status = 2, tag = "cloud")
        assertEquals(2, DiarySyncBuckets.reconcile(local, cloud).metadata.status)
        assertEquals(2, DiarySyncBuckets.reconcile(cloud, local).metadata.status)
    }
}
