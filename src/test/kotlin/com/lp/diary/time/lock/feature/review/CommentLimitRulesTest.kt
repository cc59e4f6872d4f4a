/*
 * Exercises the checks CreateCommentLambda makes before it stores a comment, against a real Diary
 * row in the app database reached through AppBridge. Each test inserts a fresh entry under a
 * random uuid, so one test's comments never mix with another's. What was stored is read back
 * through DiaryCommentStore.loadComments for that uuid.
 */
package com.lp.diary.time.lock.feature.review

import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The rules a new comment passes (CreateCommentLambda): its length in characters, its content, and 50 live comments per entry. */
@RunWith(RobolectricTestRunner::class)
class CommentLimitRulesTest {

    /**
     * Inserts a minimal Diary row with fixed times and returns its new random uuid, which the
     * comments are then stored under.
     */
    private fun storedEntry(): String = UUID.randomUUID().toString().also { uuid ->
        AppBridge.getDatabase().diaryDao().insertDiary(Diary(
            uuid = uuid, title = "t", smallContent = "x", richContent = "<p>x</p>", createTime = 1_000L,
            lastUpdateTime = 1_000L, showTime = 1_000L, globalTextSize = 16, globalTextColor = "#000000",
            globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = "",
            weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 1, status = 1
        ))
    }

    /**
     * Casts each loaded item to DiaryComment; an element of another type would throw
     * ClassCastException here.
     */
    private fun stored(uuid: String): List<DiaryComment> = DiaryCommentStore.loadComments(uuid).map { it as DiaryComment }

    @Test
    fun lengthCountsCharactersNotCodeUnitsAndTheTextIsStoredTrimmed() = runBlocking {
        val entry = storedEntry()
        val smile = "\uD83D\uDE00" // one character, two UTF-16 units
        // 500 characters, spaces included, pass; 501 are refused
        CreateCommentLambda(" " + smile.repeat(498) + " ", entry, null)()
        assertThrows(IllegalArgumentException::class.java) { runBlocking { CreateCommentLambda(smile.repeat(501), entry, null)() } }
        // text made only of spaces and no picture is refused
        assertThrows(IllegalArgumentException::class.java) { runBlocking { CreateCommentLambda("   ", entry, null)() } }
        // Only the first comment was stored: the two refused calls added nothing, and the spaces
        // around its text were removed.
        assertEquals(listOf(smile.repeat(498)), stored(entry).map { it.content })
    }

    @Test
    fun fiftyLiveCommentsAreTheLimitAndDeletedOnesDoNotCount() = runBlocking {
        val entry = storedEntry()
        val fifty = (1..50).map { DiaryComment(UUID.randomUUID().toString(), "note $it", it.toLong(), it.toLong()) }
        DiaryCommentStore.saveComments(100L, entry, ArrayList(fifty))
        // All fifty saved comments are live, so a fifty-first is refused with the count-limit
        // exception rather than stored.
        assertThrows(DiaryCommentCountLimitReachedException::class.java) { runBlocking { CreateCommentLambda("one more", entry, null)() } }

        // one of them deleted (kept as a tombstone): room for one more
        DiaryCommentStore.saveComments(200L, entry, ArrayList(fifty.mapIndexed { i, c -> if (i == 0) c.copy(content = "", isDeleted = true, lastUpdateTime = 150L) else c }))
        val added = CreateCommentLambda("one more", entry, null)()
        // Trace: 50 saved plus the new one makes 51 stored, and 49 live plus the new one makes 50
        // live.
        assertEquals(51, stored(entry).size)
        assertEquals(50, stored(entry).count { !it.isDeleted })
        assertEquals("one more", stored(entry).last().content)
        assert(added.createTime > 200L)
    }
}
