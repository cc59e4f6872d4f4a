/*
 * Each test stores an entry through the DAO, writes its backup and one comment, and opens the
 * preview activity by the row's database id. The footer is reached through the preview's editor
 * view, and only once that view is tagged with this test's uuid. The signed-in account lives in
 * AccountManager.signedIn across the process, so the @After step clears it. Dialogs and sheets are
 * found by fragment tag or through ShadowDialog after waiting for them to appear.
 */
package com.lp.diary.time.lock.feature.editor.preview

import accounts.AppAccount
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import billing.AccountManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import com.lp.diary.time.lock.feature.review.DiaryReviewPreviewFooterView
import com.lp.diary.time.lock.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/**
 * The preview pager's comments and favourite: an entry's comments are listed below it, the entry
 * under them opens the comment box for a member (a free user gets the premium sheet, kept clear of
 * the navigation bar), a new comment shows in the list, and the menu's first item marks the entry a
 * favourite and back.
 */
@RunWith(RobolectricTestRunner::class)
class DiaryPreviewCommentTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own entry uuid.
     */
    private val uuid = UUID.randomUUID().toString()

    @After
    fun signOut() {
        // Clears the member account set by one test, so a later test starts as a free user.
        AccountManager.signedIn = null
    }

    /** Stores an entry with one comment the way the app stores them, and opens the preview on it. */
    private fun openPreviewOfEntryWithComment(): DiaryPreviewActivity {
        val dao = AppBridge.getDatabase().diaryDao()
        dao.insertDiary(Diary(uuid = uuid, title = "Harbour walk", smallContent = "Boats at dawn",
            richContent = "<p>Boats at dawn</p>", createTime = 1_000_000L, lastUpdateTime = 1_000_000L,
            showTime = 1_000_000L, globalTextSize = 16, globalTextColor = "", globalLineSpaceScale = 1.2f,
            globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = "",
            noteBookIds = "", bgId = "", textNum = 13, status = 1))
        // The entry is read back to get the database id that the backup and the intent need.
        val stored = DiaryRepository.findByUuid(dao, uuid).single()
        LocalFileHelper.saveDiaryBackup(stored, stored.id!!.toLong()).onSuccess()
        // One comment, with a time of 1,500,000, stored under the entry's uuid.
        DiaryCommentStore.saveComments(2_000_000L, uuid, arrayListOf(DiaryComment(UUID.randomUUID().toString(), "Lovely morning", 1_500_000L, 1_500_000L)))
        // The extra carries the row id, not the uuid.
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryPreviewActivity::class.java).putExtra("note_id", stored.id)
        val activity = Robolectric.buildActivity(DiaryPreviewActivity::class.java, intent).setup().get()
        waitFor({ "the comment list of the entry" }) { footer(activity)?.commentThread?.visibility == View.VISIBLE }
        return activity
    }

    /**
     * Null until the shown editor view carries this entry's uuid as its tag, so the checks never
     * read another page's footer.
     */
    private fun footer(activity: DiaryPreviewActivity): DiaryReviewCardFooterView? =
        activity.editorView?.takeIf { it.tag == uuid }
            ?.findViewById<DiaryReviewPreviewFooterView>(R.id.review_preview_footer_container)?.footerView

    /**
     * Each child of the thread holds the comment text as its first child.
     */
    private fun listed(activity: DiaryPreviewActivity): List<String> = footer(activity)!!.commentThread.let { thread ->
        (0 until thread.childCount).map { ((thread.getChildAt(it) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString() }
    }

    @Test
    fun aFreeUserTappingTheCommentEntryGetsThePremiumSheet() {
        val activity = openPreviewOfEntryWithComment()
        assertEquals(listOf("Lovely morning"), listed(activity))
        footer(activity)!!.commentEntry.performClick()

        waitFor({ "the premium sheet" }) { activity.supportFragmentManager.findFragmentByTag("DiaryReviewPremiumDialog") != null }
        // A free user gets no comment box at all.
        assertNull(activity.supportFragmentManager.findFragmentByTag("DiaryCommentComposer"))
        val sheet = activity.supportFragmentManager.findFragmentByTag("DiaryReviewPremiumDialog") as DiaryReviewBottomSheet
        // the navigation bar's inset pads the sheet's content, and the sheet is fitted to it again
        val content = sheet.binding!!.contentLayout
        // A bottom navigation-bar inset of 400 is dispatched to the sheet's content.
        ViewCompat.dispatchApplyWindowInsets(content, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 400)).build())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(400, content.paddingBottom)
        assertTrue(sheet.dialog!!.isShowing)
        sheet.binding!!.saveButton.performClick()
        // peek leaves the started activity in place, so the next line can take it.
        waitFor({ "the store" }) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aMemberAddsACommentAndSeesItListed() {
        // A signed-in account makes the user a member, so the comment box opens.
        AccountManager.signedIn = AppAccount("member@example.com", AppAccount.UserInfo("2", 0L))
        val activity = openPreviewOfEntryWithComment()
        footer(activity)!!.commentEntry.performClick()

        // The test waits for the fragment's view, because the input and the send button live in
        // it.
        waitFor({ "the comment box" }) { activity.supportFragmentManager.findFragmentByTag("DiaryCommentComposer")?.view != null }
        val composer = activity.supportFragmentManager.findFragmentByTag("DiaryCommentComposer") as DiaryCommentComposerDialogFragment
        composer.input.setText("Gulls over the pier")
        composer.sendButton.performClick()

        waitFor({ "the new comment in the list, shown: " + listed(activity) }) { listed(activity).size == 2 }
        assertEquals(listOf("Lovely morning", "Gulls over the pier"), listed(activity))
        // The store keeps the comments in the order listed, and each item is read as a
        // DiaryComment.
        assertEquals(listOf("Lovely morning", "Gulls over the pier"), DiaryCommentStore.loadComments(uuid).map { (it as DiaryComment).content })
    }

    @Test
    fun theMenusFirstItemMarksTheEntryAFavouriteAndBack() {
        val activity = openPreviewOfEntryWithComment()
        val dao = AppBridge.getDatabase().diaryDao()
        // Two passes: the first tap marks the entry a favourite and the second clears the mark.
        for (expectFavourite in listOf(true, false)) {
            // The menu button takes one tap per 500 ms.
            if (!expectFavourite) Thread.sleep(600)
            // The latest dialog before the tap, so the new menu can be told apart from it.
            val before = ShadowDialog.getLatestDialog()
            activity.binder.editButton.performClick()
            waitFor({ "the preview menu" }) { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog && it.isShowing } }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(null, 0, it.adapter.getItemId(0)) }
            // A favoriteTime above zero means the entry is a favourite.
            waitFor({ "favourite stored as $expectFavourite" }) {
                (DiaryRepository.findByUuid(dao, uuid).single().favoriteTime > 0L) == expectFavourite
            }
            // The activity's loaded entry agrees with the stored row.
            assertEquals(expectFavourite, activity.currentDiary!!.favoriteTime > 0L)
        }
    }
}
