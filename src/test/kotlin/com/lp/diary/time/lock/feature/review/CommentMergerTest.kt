/*
 * Pins CommentMerger's rules on the plain JVM. mergeComments matches comments by uuid, keeps those
 * found on one side only, takes the copy with the later lastUpdateTime, and returns the result
 * ordered by createTime. nextUpdateTime must return a time past every known one without
 * overflowing.
 */
package com.lp.diary.time.lock.feature.review

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentMergerTest {

    private fun comment(uuid: String, created: Long, updated: Long, deleted: Boolean = false, text: String = uuid) =
        DiaryComment(uuid, text, created, updated, isDeleted = deleted)

    @Test
    fun keepsOneSidedCommentsAndTheLaterEditSortedByCreation() {
        val local = listOf(comment("a", 30, 40, text = "local-a"), comment("b", 10, 90, text = "local-b"))
        val cloud = listOf(comment("a", 30, 50, text = "cloud-a"), comment("b", 10, 80, text = "cloud-b"), comment("c", 20, 20))
        val merged = CommentMerger.mergeComments(local, cloud)
        // Trace: a comes from the cloud (50 > 40), b from local (90 > 80), and c exists only in
        // the cloud; ordered by creation 10, 20, 30 this gives local-b, c, cloud-a.
        assertEquals(listOf("local-b", "c", "cloud-a"), merged.map { it.content })
    }

    @Test
    fun onEqualTimesTheCloudWinsUnlessOnlyTheLocalCopyIsDeleted() {
        val tie = CommentMerger.mergeComments(listOf(comment("a", 1, 5, text = "l")), listOf(comment("a", 1, 5, text = "c")))
        assertEquals("c", tie.single().content)
        // With equal times, a deletion held only by the local copy beats the cloud copy.
        val localDeleted = CommentMerger.mergeComments(listOf(comment("a", 1, 5, deleted = true, text = "l")), listOf(comment("a", 1, 5, text = "c")))
        assertEquals("l", localDeleted.single().content)
        val cloudDeleted = CommentMerger.mergeComments(listOf(comment("a", 1, 5, text = "l")), listOf(comment("a", 1, 5, deleted = true, text = "c")))
        assertEquals("c", cloudDeleted.single().content)
    }

    @Test
    fun nextUpdateTimeIsLaterThanEveryKnownTimeAndNeverWraps() {
        val future = System.currentTimeMillis() + 1_000_000
        // future is later than both the clock and the comment's 300, so the result is future + 1.
        assertEquals(future + 1, CommentMerger.nextUpdateTime(100, future, listOf(comment("a", 1, 300))))
        val before = System.currentTimeMillis()
        // With only old times known, the result is at least the current clock.
        assertTrue(CommentMerger.nextUpdateTime(100, 200, emptyList()) >= before)
        // Long.MAX_VALUE + 1 would wrap to a negative number; the result stays at Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, CommentMerger.nextUpdateTime(Long.MAX_VALUE, 0, emptyList()))
    }
}
